/*
 * Click handler that asks the server to purge one trash item in a coroutine, then reloads the
 * trash list; a failed purge is ignored and the reload still runs.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.TrashItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PurgeTrashClick(
    val scope: CoroutineScope, val pid: String, val item: TrashItem,
    val trashItems: MutableState<List<TrashItem>>
) : () -> Unit {
    override fun invoke() {
        scope.launch { runCatching { ApiClient.purgeMaterial(pid, item.id) }; reloadTrash(scope, pid, trashItems) }
    }
}

/*
 * Click handler for one trash item: in a coroutine it asks the server to restore the material,
 * then reloads the trash list and the project's state, including history, materials, reports,
 * evaluation types and upload notice.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.ProjectMaterial
import cn.melnedor.pa.network.TrashItem
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 回收站里恢复一项
internal class RestoreTrashClick(
    val scope: CoroutineScope,
    val pid: String,
    val item: TrashItem,
    val trashItems: MutableState<List<TrashItem>>,
    val project: MutableState<Project?>,
    val history: MutableState<List<HistoryMessage>>,
    val materials: MutableState<List<ProjectMaterial>>,
    val reports: MutableState<List<EvaluationReport>>,
    val evalTypes: MutableState<List<EvalType>>,
    val uploadNotice: MutableState<String?>,
    val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Both reloads below run whether or not the restore succeeded; a failure shows in
            // errorMsg.
            runCatching { ApiClient.restoreMaterial(pid, item.id) }.onFailure { errorMsg.value = it.friendlyMessage() }
            reloadTrash(scope, pid, trashItems)
            reloadProject(scope, pid, project, history, materials, reports, evalTypes, uploadNotice)
        }
    }
}

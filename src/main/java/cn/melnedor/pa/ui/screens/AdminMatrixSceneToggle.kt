/*
 * Toggles one evaluation type in a user class's scene list on click, marks the screen busy, sends
 * the new list to the server and then reloads the admin matrix.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvalTypeOption
import cn.melnedor.pa.network.UserClassInfo
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminMatrixSceneToggle(
    private val c: UserClassInfo,
    private val on: Boolean,
    private val t: EvalTypeOption,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val classes: MutableState<List<UserClassInfo>>,
    private val err: MutableState<String?>,
    private val types: MutableState<List<EvalTypeOption>>,
) : () -> Unit {
    override fun invoke() {
        busy.value = true
        val set = c.scenes.toMutableSet()
        // `on` means the scene is enabled now, so it is removed, otherwise added; e.g. scenes [a,
        // b] with id b and on true sends [a].
        if (on) set.remove(t.id) else set += t.id
        scope.launch {
            val failure = runCatching {
                ApiClient.adminUpsertUserClass(c.id, c.label, set.toList())
            }.exceptionOrNull()
            busy.value = false
            // A refused upsert shows why as err (its retry reloads the matrix).
            if (failure != null) err.value = failure.friendlyMessage()
            else loadAdminMatrix(scope, classes, err, types)
        }
    }
}

/*
 * Deletes user class c on the server in a coroutine, then clears the pending-delete target and
 * calls reload with the shared list state. It serves as the confirm callback of a delete prompt
 * whose target is held in deleting.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvalTypeOption
import cn.melnedor.pa.network.UserClassInfo
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfirmDeleteAction(
    private val scope: CoroutineScope,
    private val c: UserClassInfo,
    private val deleting: MutableState<UserClassInfo?>,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val classes: MutableState<List<UserClassInfo>>,
    private val evalTypes: MutableState<List<EvalTypeOption>>,
) : () -> Unit {
    override fun invoke() {
        // Launching keeps the callback from blocking, and deleting is cleared only after the
        // delete call returns or fails.
        scope.launch {
            val failure = runCatching { ApiClient.adminDeleteUserClass(c.id) }.exceptionOrNull()
            deleting.value = null
            // A refused delete shows why in place of the list (its retry reloads it).
            if (failure != null) errorMsg.value = failure.friendlyMessage()
            else reload(scope, loading, errorMsg, classes, evalTypes)
        }
    }
}

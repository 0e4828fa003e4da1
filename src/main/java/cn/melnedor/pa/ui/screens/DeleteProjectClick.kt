/*
 * Click handler that hides the delete confirmation, then deletes the project in a coroutine;
 * success reloads the session's projects and pops back, failure fills the error state.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 删除项目
internal class DeleteProjectClick(
    val scope: CoroutineScope,
    val showDeleteProjConfirm: MutableState<Boolean>,
    val pid: String,
    val session: SessionViewModel,
    val nav: NavHostController,
    val errorMsg: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Hidden before the request starts, so the dialog closes whatever the outcome.
        showDeleteProjConfirm.value = false
        scope.launch {
            runCatching { ApiClient.deleteProject(pid) }
                .onSuccess { session.reloadProjects(); nav.popBackStack() }
                .onFailure { errorMsg.value = friendlyMessage(it) }
        }
    }
}

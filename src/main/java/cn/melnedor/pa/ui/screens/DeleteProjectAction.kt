/*
 * Deletes the project held in manageTarget through an admin call launched on the given scope, with
 * busy raised for the request. A failure stores its message, or a localized fallback, in opError.
 * Success reloads the admin project list and clears the selection and the confirm flag.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteProjectAction(private val scope: CoroutineScope, private val manageTarget: MutableState<Project?>, private val busy: MutableState<Boolean>, private val opError: MutableState<String?>, private val session: SessionViewModel, private val showDeleteConfirm: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        // Requires a selected project: a null target throws here, before busy is set.
        val project = manageTarget.value!!
        busy.value = true
        scope.launch {
            try { ApiClient.adminOp(project.id, project.owner ?: "", "delete") }
            catch (e: Throwable) { opError.value = e.message ?: L("common.opFailed"); busy.value = false; return@launch }
            // On success refresh the list and close the manage and confirm dialogs
            session.loadAdminProjects(); manageTarget.value = null; showDeleteConfirm.value = false; busy.value = false
        }
    }
}

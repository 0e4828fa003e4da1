/*
 * Click handler that toggles a project's archive state through ApiClient.adminOp. On success it
 * reloads admin projects and clears manageTarget, and on failure it puts the error message into
 * opError. busy is cleared in both cases.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ArchiveClick(
    private val target: Project,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val opError: MutableState<String?>,
    private val session: SessionViewModel,
    private val manageTarget: MutableState<Project?>
) : Function0<Unit> {
    override operator fun invoke() {
        // Only the exact status "archived" sends "unarchive"; any other status sends "archive".
        val act = if (target.status == "archived") "unarchive" else "archive"
        busy.value = true; scope.launch {
            val r = runCatching { ApiClient.adminOp(target.id, target.owner.orEmpty(), act) }
            if (r.isFailure) {
                opError.value = r.exceptionOrNull()?.message ?: L("common.opFailed")
            }
            if (r.isSuccess) {
                session.loadAdminProjects();
                manageTarget.value = null
            }
            busy.value = false
        }
    }
}

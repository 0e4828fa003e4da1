/*
 * Click handler that sends a "rename" adminOp for the target project, using the trimmed contents
 * of renameText as the new name. busy stays true while the call runs. Success reloads admin
 * projects and clears manageTarget, and failure writes the exception message into opError.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RenameClick(
    private val scope: CoroutineScope,
    private val renameText: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val target: Project,
    private val opError: MutableState<String?>,
    private val session: SessionViewModel,
    private val manageTarget: MutableState<Project?>
) : Function0<Unit> {
    override operator fun invoke() {
        val n = renameText.value.trim()
        // Blank or whitespace-only input such as "  " trims to empty, so the click sends no
        // request and leaves busy untouched.
        if (n.isNotEmpty()) {
            busy.value = true; scope.launch {
                val r = runCatching { ApiClient.adminOp(target.id, target.owner.orEmpty(), "rename", n) }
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
}

/*
 * Builds one dropdown item per stage name; picking one closes the menu, sets busy and launches
 * ApiClient.adminOp with the "stage" action and that name. Success reloads admin projects and
 * clears manageTarget, while failure fills opError.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StageMenuContent(
    private val stages: List<String>,
    private val target: Project,
    private val scope: CoroutineScope,
    private val stageMenu: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val opError: MutableState<String?>,
    private val session: SessionViewModel,
    private val manageTarget: MutableState<Project?>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        for (st in stages) {
            // Each item captures its own st, so a tap always sends the stage shown on that item.
            DropdownMenuItem(text = { StageMenuItemText(st, target) }, onClick = {
                stageMenu.value = false
                busy.value = true; scope.launch {
                    val r = runCatching { ApiClient.adminOp(target.id, target.owner.orEmpty(), "stage", st) }
                    if (r.isFailure) {
                        // Falls back to L("common.opFailed") when the exception carries no
                        // message.
                        opError.value = r.exceptionOrNull()?.message ?: L("common.opFailed")
                    }
                    if (r.isSuccess) {
                        session.loadAdminProjects();
                        manageTarget.value = null
                    }
                    // Runs after either outcome, so busy is cleared even when the call failed.
                    busy.value = false
                }
            })
        }

    }


}

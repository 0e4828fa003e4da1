/*
 * Runs the project-leave flow when the user confirms it, binding the screen's scope, navigation,
 * session and dialog states into one no-argument callback.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import kotlinx.coroutines.CoroutineScope

/** 确认退出项目。 */
internal class LeaveProjectAction(
    private val scope: CoroutineScope,
    private val leaveBusy: MutableState<Boolean>,
    private val pid: String,
    private val session: SessionViewModel,
    private val nav: NavHostController,
    private val showLeaveConfirm: MutableState<Boolean>,
    private val showTeam: MutableState<Boolean>,
    private val leaveError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // All the work is delegated to the scope's leaveProject extension, which receives the
        // busy, confirm, team and error states; this class only holds the arguments for it.
        scope.leaveProject(leaveBusy, pid, session, nav, showLeaveConfirm, showTeam, leaveError)
    }
}

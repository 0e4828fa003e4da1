/*
 * Wraps the invite action as a () -> Unit that captures the email input, busy flag and team
 * states.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.melnedor.pa.network.MentorMessage
import cn.melnedor.pa.network.TeamResponse
import kotlinx.coroutines.CoroutineScope

internal class InviteMemberLambda(
    private val scope: CoroutineScope, private val memberEmail: MutableState<String>,
    private val teamBusy: MutableState<Boolean>, private val pid: String, private val isMentor: Boolean,
    private val team: MutableState<TeamResponse?>, private val isBoardAdmin: State<Boolean>,
    private val mentorMsgs: MutableState<List<MentorMessage>>, private val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // State objects are passed, not values, so the latest typed email is used at click time.
        inviteMember(scope, memberEmail, teamBusy, pid, isMentor, team, isBoardAdmin, mentorMsgs, errorMsg)
    }
}

/*
 * Invites one mentor to project pid, identified by the email on the mentor's card. On success it
 * closes the mentor discovery view and refreshes the team state. On failure it only sets the error
 * message, so the discovery view stays open for another try.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.MentorCard
import cn.melnedor.pa.network.MentorMessage
import cn.melnedor.pa.network.TeamResponse
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class InviteMentorAction(
    private val scope: CoroutineScope,
    private val pid: String,
    private val mentor: MentorCard,
    private val showMentorDiscover: MutableState<Boolean>,
    private val isMentor: Boolean,
    private val team: MutableState<TeamResponse?>,
    private val isBoardAdmin: State<Boolean>,
    private val mentorMsgs: MutableState<List<MentorMessage>>,
    private val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            runCatching {
                ApiClient.inviteMentor(pid, mentor.email)
            }.onSuccess {
                showMentorDiscover.value = false
                // The reload is reached only after the invite call returns without error. It gets
                // the same scope as this action, and it refreshes both the team and the mentor
                // messages.
                reloadTeam(scope, isMentor, pid, team, isBoardAdmin, mentorMsgs)
            }.onFailure { errorMsg.value = it.friendlyMessage() }
        }
    }
}

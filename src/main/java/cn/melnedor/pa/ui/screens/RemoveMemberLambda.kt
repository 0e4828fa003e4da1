/*
 * Wraps removal of one team member into a () -> Unit so a button can call it; all captured state
 * is passed straight on to removeMember.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.melnedor.pa.network.Member
import cn.melnedor.pa.network.MentorMessage
import cn.melnedor.pa.network.TeamResponse
import kotlinx.coroutines.CoroutineScope

internal class RemoveMemberLambda(
    private val member: Member,
    private val scope: CoroutineScope, private val pid: String, private val isMentor: Boolean,
    private val team: MutableState<TeamResponse?>, private val isBoardAdmin: State<Boolean>,
    private val mentorMsgs: MutableState<List<MentorMessage>>,
) : () -> Unit {
    override fun invoke() {
        // The member is identified to removeMember only by its email.
        removeMember(scope, pid, isMentor, team, isBoardAdmin, mentorMsgs, member.email)
    }
}

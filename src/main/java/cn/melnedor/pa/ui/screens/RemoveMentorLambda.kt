/*
 * Wraps removal of one mentor into a () -> Unit for a button, forwarding the captured screen state
 * unchanged to removeMentor.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.melnedor.pa.network.Mentor
import cn.melnedor.pa.network.MentorMessage
import cn.melnedor.pa.network.TeamResponse
import kotlinx.coroutines.CoroutineScope

internal class RemoveMentorLambda(
    private val mentor: Mentor,
    private val scope: CoroutineScope, private val pid: String, private val isMentor: Boolean,
    private val team: MutableState<TeamResponse?>, private val isBoardAdmin: State<Boolean>,
    private val mentorMsgs: MutableState<List<MentorMessage>>,
) : () -> Unit {
    override fun invoke() {
        // Only the mentor's email is passed on; the rest of the Mentor object is unused here.
        removeMentor(scope, pid, isMentor, team, isBoardAdmin, mentorMsgs, mentor.email)
    }
}

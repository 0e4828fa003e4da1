/*
 * Wraps the accept-mentor action as a () -> Unit that forwards the captured project id and team
 * states to acceptMentor.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.melnedor.pa.network.MentorMessage
import cn.melnedor.pa.network.TeamResponse
import kotlinx.coroutines.CoroutineScope

internal class AcceptMentorLambda(
    private val scope: CoroutineScope, private val pid: String, private val isMentor: Boolean,
    private val team: MutableState<TeamResponse?>, private val isBoardAdmin: State<Boolean>,
    private val mentorMsgs: MutableState<List<MentorMessage>>,
) : () -> Unit {
    override fun invoke() {
        // No per-item value is captured, so every click makes the same call.
        acceptMentor(scope, pid, isMentor, team, isBoardAdmin, mentorMsgs)
    }
}

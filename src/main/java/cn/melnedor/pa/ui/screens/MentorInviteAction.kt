/*
 * Packages the mentor-invite inputs and outputs as a no-argument callback, so each call hands all
 * nine captured values to inviteMentor in constructor order.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import cn.melnedor.pa.network.MentorMessage
import cn.melnedor.pa.network.TeamResponse

import kotlinx.coroutines.CoroutineScope

internal class MentorInviteAction(
    private val scope: CoroutineScope,
    private val mentorEmail: MutableState<String>,
    private val teamBusy: MutableState<Boolean>,
    private val pid: String,
    private val isMentor: Boolean,
    private val team: MutableState<TeamResponse?>,
    private val isBoardAdmin: State<Boolean>,
    private val mentorMsgs: MutableState<List<MentorMessage>>,
    private val errorMsg: MutableState<String?>,
) : () -> Unit {
    /**
     * pid and isMentor are fixed when the callback is built, while the state holders are passed on
     * as live objects.
     */
    override fun invoke() = inviteMentor(
        scope, mentorEmail, teamBusy, pid, isMentor,
        team, isBoardAdmin, mentorMsgs, errorMsg,
    )
}

/*
 * Toggles one member's readonly flag on the server, then refreshes the team state shared with the
 * screen; errors are ignored and leave the shown team unchanged.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.Member
import cn.melnedor.pa.network.MentorMessage
import cn.melnedor.pa.network.TeamResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SetMemberReadonlyClickLambda(
    private val scope:   CoroutineScope,
    private val pid:     String,
    private val member:  Member,
    private val isMentor:Boolean,
    private val team:    MutableState<TeamResponse?>,
    private val isBoardAdmin: State<Boolean>,
    private val mentorMsgs: MutableState<List<MentorMessage>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The new flag negates the current one, with null counting as false: null or false
            // sends true, true sends false.
            runCatching { ApiClient.setMemberReadonly(pid, member.email, member.readonly != true) }
                .onSuccess { reloadTeam(scope, isMentor, pid, team, isBoardAdmin, mentorMsgs) }
        }
    }
}

/*
 * Reply-submit callback that passes the pending attachments, the coroutine scope, the reply text,
 * pid, the mentor flag and the shared team, admin and message states to submitReply. The state
 * holders are passed as they are, so submitReply sees their values at tap time, while pid and
 * isMentor are fixed when the action is built.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import cn.melnedor.pa.network.MentorAttachment
import cn.melnedor.pa.network.MentorMessage
import cn.melnedor.pa.network.TeamResponse
import kotlinx.coroutines.CoroutineScope

internal class SubmitReplyAction(
    private val pendingAtts: SnapshotStateList<MentorAttachment>,
    private val scope: CoroutineScope,
    private val replyText: MutableState<String>,
    private val pid: String,
    private val isMentor: Boolean,
    private val team: MutableState<TeamResponse?>,
    private val isBoardAdmin: State<Boolean>,
    private val mentorMsgs: MutableState<List<MentorMessage>>,
) : () -> Unit {
    override fun invoke() {
        submitReply(
            pendingAtts, scope, replyText, pid, isMentor, team, isBoardAdmin,
            mentorMsgs,
        )
    }
}

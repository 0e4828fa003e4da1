/*
 * A callback that posts the trimmed text of commentReplyState as a reply to target on report. It
 * then refetches that report's comments into evalCommentsState, all within one coroutine launched
 * in scope; a failed post keeps the text and shows why in errorMsg.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvalComment
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubmitCommentReply(
    private val scope: CoroutineScope,
    private val commentReplyState: MutableState<String>,
    private val pid: String,
    private val report: EvaluationReport,
    private val target: EvalComment,
    private val evalCommentsState: MutableState<List<EvalComment>>,
    private val errorMsg: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        val text = commentReplyState.value.trim();
        when {
            // Trimming comes before this check, so input of only whitespace sends nothing and
            // leaves the box untouched.
            text.length > 0 -> {
                scope.launch {
                    runCatching {
                        ApiClient.replyEvalComment(pid, report.id, target.id, text);
                    }.onFailure {
                        errorMsg.value = it.friendlyMessage(); return@launch
                    };
                    // The reply box is cleared and the comments reloaded once the reply is sent
                    commentReplyState.value = "";
                    val fresh = runCatching {
                        ApiClient.evalComments(pid, report.id);
                    };
                    // If the fetch fails, the list becomes empty instead of keeping the previous
                    // comments.
                    evalCommentsState.value =
                        fresh.getOrDefault(listOf());
                }
            }
        }
    }
}

/*
 * A change handler that copies each new reply text into commentReplyState as it is, without
 * trimming.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class SetCommentReply(
    private val commentReplyState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        commentReplyState.value = it;
    }
}

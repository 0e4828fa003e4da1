/*
 * Callback that passes one ticket and the screen's shared states to the coroutine scope's reply
 * extension when invoked.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.network.FeedbackTicket

import kotlinx.coroutines.CoroutineScope

internal class SendReplyAction(
    private val scope: CoroutineScope,
    private val replyTexts: MutableState<Map<String, String>>,
    private val toast: MutableState<String?>,
    private val busyId: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val tickets: MutableState<List<FeedbackTicket>>,
    private val ticket: FeedbackTicket
) : () -> Unit {
    override fun invoke() {
        // The holders themselves are passed, not their values, so reply sees the current state,
        // not a snapshot taken when this action was created.
        scope.reply(
            replyTexts,
            toast,
            busyId,
            loading,
            errorMsg,
            tickets,
            ticket
        )
    }
}

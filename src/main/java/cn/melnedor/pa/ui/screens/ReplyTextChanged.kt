/*
 * Callback that stores each edited reply text under its ticket's id in shared Compose state.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.network.FeedbackTicket

internal class ReplyTextChanged(
    private val ticket: FeedbackTicket,
    private val replyTexts: MutableState<Map<String, String>>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Builds a new map, replacing any earlier draft for this ticket.
        replyTexts.value += ticket.id to value
    }
}

/*
 * A no-op message callback for slots that require a HistoryMessage handler.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.HistoryMessage

internal class MessageBubbleIgnoreMessage : (HistoryMessage) -> Unit {
    override fun invoke(message: HistoryMessage) { /* intentionally does nothing */ }
}

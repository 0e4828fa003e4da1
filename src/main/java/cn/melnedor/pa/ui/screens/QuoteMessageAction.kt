/*
 * Copies a message into the draft as a quoted block, then closes the zoomed message view.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.HistoryMessage

/** 引用消息到输入框（取前 100 个字符，逐行加引用前缀） */
internal class QuoteMessageAction(
    private val m: HistoryMessage,
    private val draft: MutableState<String>,
    private val zoomMsg: MutableState<HistoryMessage?>,
) : () -> Unit {
    override fun invoke() {
        // The text is cut to 100 characters before the prefixes are added, so "> " never counts
        // toward the limit. For example, "ab\ncd" becomes "> ab\n> cd\n\n". A null content gives
        // "> \n\n".
        val quoted = (m.content ?: "").take(100)
        draft.value = "> " + quoted.replace("\n", "\n> ") + "\n\n"
        zoomMsg.value = null
    }
}

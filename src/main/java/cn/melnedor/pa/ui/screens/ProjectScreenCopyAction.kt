/*
 * A click callback that copies one message's text to the clipboard, then closes the zoom overlay
 * by clearing zoomMsg.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import cn.melnedor.pa.network.HistoryMessage

// ProjectScreen 复制动作实现：复制消息文本并关闭缩放层。
internal class ProjectScreenCopyAction(
    private val clipboard: ClipboardManager,
    private val message: HistoryMessage,
    private val zoomMsg: MutableState<HistoryMessage?>,
) : () -> Unit {
    override fun invoke() {
        // Null content is copied as an empty string rather than skipped.
        clipboard.setText(AnnotatedString(message.content.orEmpty()))
        zoomMsg.value = null
    }
}

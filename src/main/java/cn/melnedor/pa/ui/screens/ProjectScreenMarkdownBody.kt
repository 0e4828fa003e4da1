/*
 * Composable body for the zoom overlay that renders one message's content as Markdown.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.ui.components.MarkdownText

// ProjectScreen 缩放消息正文：渲染 Markdown 内容。
internal class ProjectScreenMarkdownBody(
    private val message: HistoryMessage,
) {
    @Composable
    operator fun invoke() {
        // Null content renders as an empty string, drawn in the theme's onSurface color.
        MarkdownText(message.content.orEmpty(), color = MaterialTheme.colorScheme.onSurface)
    }
}

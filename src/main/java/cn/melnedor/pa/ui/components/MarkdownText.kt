/*
 * Renders the assistant's Markdown replies as one styled Text: headings, bullet and numbered
 * lists, bold, inline code and fenced code blocks. Anything else stays as written.
 */
package cn.melnedor.pa.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em

@Composable
fun MarkdownText(text: String, color: Color) {
    val codeBg = MaterialTheme.colorScheme.surfaceVariant
    Text(remember(text, codeBg) { markdownToAnnotated(text, codeBg) }, color = color, style = MaterialTheme.typography.bodyMedium)
}

private val HEADING = Regex("""^(#{1,6})\s+(.*)$""")
private val BULLET = Regex("""^(\s*)[-*+]\s+(.*)$""")
private val INLINE = Regex("""\*\*(.+?)\*\*|`([^`]+)`""")

/** 逐行解析：``` 围起的代码块原样保留为等宽；标题加粗放大；无序列表换成 •；行内 **粗体** 与 `代码`。 */
internal fun markdownToAnnotated(md: String, codeBg: Color): AnnotatedString = buildAnnotatedString {
    val code = SpanStyle(fontFamily = FontFamily.Monospace, background = codeBg)
    var inFence = false
    var first = true
    for (line in md.lines()) {
        if (line.trimStart().startsWith("```")) { inFence = !inFence; continue }
        if (!first) append('\n')
        first = false
        if (inFence) { withStyle(code) { append(line) }; continue }
        val h = HEADING.matchEntire(line)
        val b = BULLET.matchEntire(line)
        when {
            h != null -> withStyle(SpanStyle(fontWeight = FontWeight.Bold, fontSize = (1.4f - 0.1f * minOf(h.groupValues[1].length, 3)).em)) {
                appendInline(h.groupValues[2], code)
            }
            b != null -> { append(b.groupValues[1]); append("• "); appendInline(b.groupValues[2], code) }
            // 有序列表（1. …）保留原编号，只解析行内样式
            else -> appendInline(line, code)
        }
    }
}

private fun AnnotatedString.Builder.appendInline(s: String, code: SpanStyle) {
    var at = 0
    for (m in INLINE.findAll(s)) {
        append(s.substring(at, m.range.first))
        val bold = m.groups[1]
        if (bold != null) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(bold.value) }
        else withStyle(code) { append(m.groupValues[2]) }
        at = m.range.last + 1
    }
    append(s.substring(at))
}

/*
 * Feeds markdownToAnnotated one text with a heading, a bullet, a numbered item, bold, inline code
 * and a fenced block, and checks the plain text left over and the spans laid on it.
 */
package cn.melnedor.pa.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import org.junit.Assert.assertEquals
import org.junit.Test

class MarkdownTextTest {
    @Test
    fun markersAreDroppedAndHeadingsListsBoldAndCodeStyledButNothingInsideAFence() {
        val s = markdownToAnnotated("## 结论\n- 市场 **很大**\n1. 先做 `MVP`\n```\nval x = 1 ** 2 **\n```\n完", Color.LightGray)
        // Markers go, the dash becomes a bullet, the numbered prefix stays, and the fence lines
        // vanish while the ** inside the fence stay literal.
        assertEquals("结论\n• 市场 很大\n1. 先做 MVP\nval x = 1 ** 2 **\n完", s.text)
        // single fails unless exactly one span covers exactly that text.
        fun styleOf(part: String) = s.spanStyles.single { s.text.substring(it.start, it.end) == part }.item
        assertEquals(FontWeight.Bold, styleOf("结论").fontWeight)
        assertEquals(FontWeight.Bold, styleOf("很大").fontWeight)
        assertEquals(FontFamily.Monospace, styleOf("MVP").fontFamily)
        assertEquals(FontFamily.Monospace, styleOf("val x = 1 ** 2 **").fontFamily)
        // Exactly four spans (heading, bold, inline code, fence), so nothing inside the fence was
        // also styled bold.
        assertEquals(4, s.spanStyles.size)
    }
}

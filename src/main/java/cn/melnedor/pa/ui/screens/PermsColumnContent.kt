/*
 * Renders permission rows inside a card column, with every row shown as granted.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

// 权限项容器（ColumnScope 内容）
internal class PermsColumnContent(
    private val perms: List<Pair<String, ImageVector>>,
) {
    @Composable
    fun ColumnScope.Content() {
        perms.forEachIndexed { index, (label, icon) ->
            PermRow(label = label, icon = icon, granted = true)
            // Dividers go only between rows, so three entries give two dividers and an empty list
            // draws nothing.
            if (index < perms.lastIndex) DividerInCard()
        }
    }
}

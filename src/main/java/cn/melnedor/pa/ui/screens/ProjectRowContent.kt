/*
 * Renders one project list row inside a Row: a weighted column with the name and an optional
 * owner, then a status badge.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.ui.components.BadgeChip
import cn.melnedor.pa.ui.components.BadgeKind

// 项目列表行内容：项目名 + 创建者，右侧状态徽章
@Composable
internal fun RowScope.ProjectRowContent(p: Project) {
    // weight(1f) gives the text column all leftover width, so the badge stays at the row's end.
    Column(Modifier.weight(1f)) {
        Text(p.name, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium)
        // The owner line is skipped when the owner is null or empty.
        p.owner?.takeIf { it.isNotEmpty() }?.let {
            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        }
    }
    // Any other status value gets the review label with a yellow badge.
    BadgeChip(
        when (p.status) {
            "archived" -> L("common.archived")
            "active" -> L("common.active")
            else -> L("admin.review")
        },
        when (p.status) {
            "archived" -> BadgeKind.Gray
            "active" -> BadgeKind.Green
            else -> BadgeKind.Yellow
        },
    )
}

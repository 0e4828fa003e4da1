/*
 * Fills a caller's Row with the feedback-admin entry: icon, localized title, spacer, an optional
 * open-ticket badge and a chevron. Only the value of the MutableState is read here, never written,
 * and that read makes the row recompose when the open count changes.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.ui.components.BadgeChip
import cn.melnedor.pa.ui.components.BadgeKind
import cn.melnedor.pa.ui.theme.neoBlue

/** 反馈工单管理（AdminFeedback）行；有未处理工单时显示角标。 */
@Composable
internal fun RowScope.FeedbackAdminRowContent(
    feedbackOpen: MutableState<Int>,
) {
    // The 8dp end padding is applied inside the 20dp size, so it shrinks the icon rather than
    // spacing the title away from it.
    Icon(
        Icons.Filled.QuestionAnswer,
        null,
        Modifier
            .size(20.dp)
            .padding(end = 8.dp),
        neoBlue,
    )
    Text(L("feedback.adminTitle"), style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
    // This weighted spacer takes the remaining width so the badge and chevron sit at the far end.
    Box(Modifier.weight(1f))
    val open = feedbackOpen.value
    // With zero or negative open tickets the badge is omitted and only the chevron follows the
    // spacer.
    if (open > 0) {
        BadgeChip(Lf("feedback.openCount", open), BadgeKind.Orange)
    }
    Icon(Icons.Filled.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
}

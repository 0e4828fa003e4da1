/*
 * Fills a caller's Row with the quota-review entry: a blue icon, the localized title, a flexible
 * spacer, an optional orange pending badge and a trailing chevron. The count is read from a State,
 * so the row recomposes whenever that count changes.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.ui.components.BadgeChip
import cn.melnedor.pa.ui.components.BadgeKind
import cn.melnedor.pa.ui.theme.neoBlue

/** 配额审批（QuotaReview）行；有待处理数时显示角标。 */
@Composable
internal fun RowScope.QuotaReviewRowContent(
    quotaPendingCount: State<Int>,
) {
    // Size comes before padding, so the 8dp end gap sits inside the 20dp box and narrows the drawn
    // glyph instead of adding space after it.
    Icon(
        Icons.Filled.Assessment,
        null,
        Modifier
            .size(20.dp)
            .padding(end = 8.dp),
        neoBlue,
    )
    Text(L("profile.quotaReview"), style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
    // This weighted empty Box absorbs all leftover width, pushing the badge and chevron to the
    // row's end.
    Box(Modifier.weight(1f))
    val pending = quotaPendingCount.value
    // A zero or negative count shows no badge at all.
    if (pending > 0) {
        BadgeChip(Lf("profile.pendingCount", pending), BadgeKind.Orange)
    }
    Icon(Icons.Filled.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
}

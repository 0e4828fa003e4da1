/*
 * Draws the permission-review row: a shield icon, a localized label, a flexible spacer, an
 * optional pending badge and a chevron. The count is held as State and read inside Content, so the
 * row recomposes when it changes and the badge appears or disappears without rebuilding the
 * holder.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Shield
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

internal class PendingReviewRow(
    private val pendingCount: State<Int>,
) {
    @Composable
    fun RowScope.Content() {
        Icon(Icons.Filled.Shield, null, Modifier.size(20.dp).padding(end = 8.dp), tint = neoBlue)
        Text(
            L("profile.permReview"),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // The weighted spacer takes all leftover width, pushing the badge and chevron to the
        // trailing edge.
        Box(Modifier.weight(1f))
        // The badge shows only for positive counts, so zero hides it, while 3 shows an orange chip
        // with the count formatted through profile.pendingCount.
        if (pendingCount.value > 0) {
            BadgeChip(
                text = Lf("profile.pendingCount", pendingCount.value),
                kind = BadgeKind.Orange,
            )
        }
        Icon(Icons.Filled.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

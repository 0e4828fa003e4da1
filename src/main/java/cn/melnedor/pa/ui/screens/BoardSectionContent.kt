/*
 * Draws one board section: a clickable header row and, while the board is expanded, a body below
 * it showing a spinner, an empty message or one row per applicant. Header clicks go through
 * ExpandBoardAction and applicant actions through ApplicantActionHandler. Both share the same
 * scope, expanded id, loaded list, per-board items and toast state. Which body appears depends on
 * whether the board id is in loaded, not on items alone, so a board still loading shows a spinner
 * rather than the empty message.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApplicationItem
import cn.melnedor.pa.network.PendingItem
import cn.melnedor.pa.ui.components.BadgeChip
import cn.melnedor.pa.ui.components.BadgeKind
import cn.melnedor.pa.ui.theme.NeoBlue
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Board header (chevron + pending-count badge) plus the expanded applicant
 * list.
 */
internal class BoardSectionContent(
    private val isOpen: Boolean,
    private val loaded: Ref.ObjectRef<SnapshotStateList<String>>,
    private val item: PendingItem,
    private val items: List<ApplicationItem>,
    private val expanded: MutableState<String?>,
    private val scope: CoroutineScope,
    private val itemsByBoard: Ref.ObjectRef<MutableState<Map<String, List<ApplicationItem>>>>,
    private val toast: MutableState<String?>,
    private val busyEmail: MutableState<String?>,
    private val session: SessionViewModel,
) {
    /**
     * It is declared as an extension on ColumnScope so it can be called inside a Column, and
     * Modifier.weight is available to it.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = ExpandBoardAction(isOpen, item, expanded, loaded, scope, itemsByBoard, toast)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.ChevronRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(end = 6.dp),
            )
            Text(
                item.name,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // This weighted empty Box takes the leftover width and pushes the badge to the right
            // edge.
            Box(Modifier.weight(1f))
            // The badge shows item.count, which is held separately from items and so need not
            // equal items.size.
            BadgeChip(Lf("adminpending.pendingCount", item.count), BadgeKind.Orange)
        }
        if (isOpen) {
            HorizontalDivider(Modifier.padding(top = 8.dp))
            // loaded.element is a SnapshotStateList, so reading it here makes this section
            // recompose once the board id is added, which swaps the spinner for the list.
            if (!loaded.element.contains(item.board)) {
                Box(
                    Modifier.fillMaxWidth().padding(vertical = 16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        Modifier.size(20.dp),
                        color = NeoBlue,
                    )
                }
            } else if (items.isEmpty()) {
                // This branch is reached only after the board has loaded and returned no
                // applicants.
                Text(
                    L("adminpending.noPending"),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(vertical = 12.dp),
                )
            } else {
                // A row is marked busy when busyEmail equals its email, so at most one email shows
                // as busy. Each applicant gets its own handler.
                items.forEach { applicant ->
                    ApplicantRow(
                        applicant,
                        busyEmail.value == applicant.email,
                        ApplicantActionHandler(item, applicant, scope, busyEmail, itemsByBoard, session, toast),
                    )
                }
            }
        }
    }
}

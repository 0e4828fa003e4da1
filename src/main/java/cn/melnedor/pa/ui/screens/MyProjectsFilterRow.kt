/*
 * Draws one full-width row of filter and sort controls for the project list, holding no state of
 * its own. Every value is read from and written to the MutableState objects passed in, so the
 * caller owns the status, tag and sort choices and which menus are open, and must read them to
 * filter and order its list. The status chips are always shown. The trash chip appears only when
 * there are trashed items, the tag menu only when tags exist, and the sort menu is always present.
 * Each menu item writes its value and closes its own menu in the same click.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.ui.theme.neoBlue

// MyProject 列表顶部的筛选行:状态筛选 + 垃圾桶入口 + 标签筛选 + 排序
@Composable
fun MyProjectsFilterRow(
    trashCount: Int,
    onTrash: () -> Unit,
    allTags: List<String>,
    statusFilterState: MutableState<String>,
    tagMenuOpenState: MutableState<Boolean>,
    tagFilterState: MutableState<String?>,
    sortMenuOpenState: MutableState<Boolean>,
    sortModeState: MutableState<String>,
) {
    // Delegating through getValue and setValue makes each assignment below write straight into the
    // caller's state, so the parent recomposes with the new value.
    var statusFilter by statusFilterState
    var tagMenuOpen by tagMenuOpenState
    var tagFilter by tagFilterState
    var sortMenuOpen by sortMenuOpenState
    var sortMode by sortModeState

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each pair is a stored key and its localized label. The key, not the label, goes into
        // statusFilter, so the caller compares against "all", "active", "archived" or "review". A
        // value matching none leaves every chip unselected.
        listOf("all" to L("home.filterAll"), "active" to L("common.active"), "archived" to L("common.archived"), "review" to L("home.kindReview")).forEach { (value, label) ->
            val selected = statusFilter == value
            // Clip comes before background and clickable so the fill and the touch ripple both
            // follow the 16dp rounded shape. Padding is applied last, so it lies inside the
            // clickable area.
            Text(
                label,
                modifier = Modifier.clip(RoundedCornerShape(16.dp))
                    .background(if (selected) neoBlue else MaterialTheme.colorScheme.surfaceVariant)
                    .clickable(onClick = MyProjectsSelectStatus(value, statusFilterState))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                color = if (selected) androidx.compose.ui.graphics.Color.White else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelMedium,
            )
            Spacer(Modifier.width(6.dp))
        }
        // This weighted spacer takes all leftover width, pushing the trash, tag and sort controls
        // to the right end of the row.
        Spacer(Modifier.weight(1f))
        // A count of zero or less hides the trash entry entirely rather than showing it disabled.
        if (trashCount > 0) {
            Text(
                L("home.trash"),
                modifier = Modifier.clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable(onClick = { onTrash() })
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            Spacer(Modifier.width(6.dp))
        }
        if (allTags.isNotEmpty()) {
            // The Box anchors the DropdownMenu to the button so the menu opens at the button's
            // position.
            Box {
                TextButton(
                    onClick = { tagMenuOpen = true },
                ) {
                    // A null tagFilter means no tag filtering, so the button shows the same "all"
                    // label as the status chip.
                    Text(tagFilter ?: L("home.filterAll"), style = MaterialTheme.typography.labelMedium)
                }
                DropdownMenu(expanded = tagMenuOpen, onDismissRequest = { tagMenuOpen = false }) {
                    // Choosing "all" resets the filter to null, not to a string, matching the null
                    // check on the button label.
                    DropdownMenuItem(text = { Text(L("home.filterAll")) }, onClick = { tagFilter = null; tagMenuOpen = false })
                    allTags.forEach { tag ->
                        DropdownMenuItem(text = { Text(tag) }, onClick = { tagFilter = tag; tagMenuOpen = false })
                    }
                }
            }
        }
        Box {
            TextButton(
                onClick = { sortMenuOpen = true },
            ) {
                // Any sortMode other than "updated" or "name" is labelled as creation order, so an
                // unexpected value still gets a label.
                Text(when (sortMode) { "updated" -> L("home.sortUpdated"); "name" -> L("home.sortName"); else -> L("home.sortCreated") }, style = MaterialTheme.typography.labelMedium)
            }
            DropdownMenu(expanded = sortMenuOpen, onDismissRequest = { sortMenuOpen = false }) {
                SortMenuItems(sortModeState, sortMenuOpenState)
            }
        }
    }
}

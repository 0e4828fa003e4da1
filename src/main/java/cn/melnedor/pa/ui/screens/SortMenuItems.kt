/*
 * Adds three sort choices to a dropdown's column, and each click writes a mode key into the shared
 * sortMode state and clears sortMenuOpen to close the menu, so the caller owns and reads both
 * states.
 *
 * The user-management sort (UserSortMenuItems):
 * Builds the two entries of a sort dropdown inside a column scope, one entry per sort key.
 * Clicking an entry stores its key in the shared sort state and clears the menu flag in the same
 * step. The check icons read that same state, so recomposition moves the tick to the chosen entry.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.ui.theme.neoBlue

@Composable
fun ColumnScope.SortMenuItems(
    sortMode: MutableState<String>,
    sortMenuOpen: MutableState<Boolean>
) {
    DropdownMenuItem(
        text = { Text(L("home.sortCreated")) },
        onClick = { sortMode.value = "created"; sortMenuOpen.value = false },
    )
    DropdownMenuItem(
        text = { Text(L("home.sortUpdated")) },
        onClick = { sortMode.value = "updated"; sortMenuOpen.value = false },
    )
    DropdownMenuItem(
        text = { Text(L("home.sortName")) },
        onClick = { sortMode.value = "name"; sortMenuOpen.value = false },
    )
}

@Suppress("ktlint:standard:max-line-length")
internal class UserSortMenuItems(
    val sortBy: MutableState<String>,
    val sortMenu: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Picking this entry stores the key created, which is the only value that either trailing
        // icon tests.
        DropdownMenuItem(
            text = {
                Text(
                    L("usermgmt.sortCreated"),
                    style = MaterialTheme.typography.bodySmall,
                )
            },
            onClick = {
                sortBy.value = "created"
                sortMenu.value = false
            },
            trailingIcon = {
                if (sortBy.value == "created") {
                    Icon(
                        Icons.Filled.Check,
                        contentDescription = null,
                        tint = neoBlue,
                    )
                }
            },
        )
        DropdownMenuItem(
            text = {
                Text(
                    L("usermgmt.sortLastLogin"),
                    style = MaterialTheme.typography.bodySmall,
                )
            },
            onClick = {
                sortBy.value = "last_login"
                sortMenu.value = false
            },
            trailingIcon = {
                if (sortBy.value != "created") {
                    // The tick here shows for any sort key other than created, so exactly one of
                    // the two entries is always ticked.
                    Icon(
                        Icons.Filled.Check,
                        contentDescription = null,
                        tint = neoBlue,
                    )
                }
            },
        )
    }
}

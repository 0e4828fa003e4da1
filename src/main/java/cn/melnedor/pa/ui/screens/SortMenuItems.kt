/*
 * Adds three sort choices to a dropdown's column, and each click writes a mode key into the shared
 * sortMode state and clears sortMenuOpen to close the menu, so the caller owns and reads both
 * states.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.SortMenuItems(
    sortMode: MutableState<String>,
    sortMenuOpen: MutableState<Boolean>
) {
    DropdownMenuItem(
        text = { Text("按名称升序") },
        onClick = { sortMode.value = "name_asc"; sortMenuOpen.value = false },
    )
    DropdownMenuItem(
        text = { Text("按名称降序") },
        onClick = { sortMode.value = "name_desc"; sortMenuOpen.value = false },
    )
    // Unlike the two name keys, the modified key carries no ascending or descending direction.
    DropdownMenuItem(
        text = { Text("按修改时间排序") },
        onClick = { sortMode.value = "modified"; sortMenuOpen.value = false },
    )
}

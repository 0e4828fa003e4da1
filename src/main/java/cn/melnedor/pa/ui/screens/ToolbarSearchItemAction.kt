/*
 * Handles the More menu's search item: it clears moreMenu to close the menu, then calls onSearch.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/** 更多 → 搜索 */
class ToolbarSearchItemAction(
    private val onSearch: () -> Unit,
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        moreMenu.value = false
        onSearch()
    }
}

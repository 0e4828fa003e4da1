/*
 * Handles the More menu's tags item: it clears moreMenu to close the menu, then calls onTags.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/** 更多 → 标签 */
class ToolbarTagsItemAction(
    private val onTags: () -> Unit,
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        moreMenu.value = false
        onTags()
    }
}

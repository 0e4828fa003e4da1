/*
 * Handles the More menu's activity item: it clears moreMenu to close the menu, then calls
 * onActivity.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/** 更多 → 活跃 */
class ToolbarActivityItemAction(
    private val onActivity: () -> Unit,
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        moreMenu.value = false
        onActivity()
    }
}

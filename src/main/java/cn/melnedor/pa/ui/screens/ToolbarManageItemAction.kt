/*
 * Handles the More menu's manage item: it clears moreMenu to close the menu, then calls onManage.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/** 更多 → 管理 */
class ToolbarManageItemAction(
    private val onManage: () -> Unit,
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        moreMenu.value = false
        onManage()
    }
}

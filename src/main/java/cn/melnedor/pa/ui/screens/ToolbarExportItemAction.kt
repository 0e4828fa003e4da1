/*
 * Handles the More menu's export item: it clears moreMenu to close the menu, then calls onExport.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/** 更多 → 导出… */
class ToolbarExportItemAction(
    private val onExport: () -> Unit,
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        moreMenu.value = false
        onExport()
    }
}

/*
 * Handles the More menu's metrics item: it clears moreMenu to close the menu, then calls
 * onMetrics.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/** 更多 → 指标 */
class ToolbarMetricsItemAction(
    private val onMetrics: () -> Unit,
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        moreMenu.value = false
        onMetrics()
    }
}

/*
 * Handles the More menu's team item: it clears moreMenu to close the menu, then calls onTeam.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/** 更多 → 团队 */
class ToolbarTeamItemAction(
    private val onTeam: () -> Unit,
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        moreMenu.value = false
        onTeam()
    }
}

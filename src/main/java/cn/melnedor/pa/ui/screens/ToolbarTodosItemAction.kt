package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/** 更多 → 待办 */
class ToolbarTodosItemAction(
    private val onTodos: () -> Unit,
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        moreMenu.value = false
        onTodos()
    }
}

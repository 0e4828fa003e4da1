/*
 * Hides the leave-project confirmation by clearing its shared visibility flag; nothing else
 * changes.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/** 取消退出确认弹窗。 */
internal class DismissLeaveConfirm(
    private val showLeaveConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLeaveConfirm.value = false
    }
}

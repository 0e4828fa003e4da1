/*
 * Callback that opens the leave confirmation by setting its shared flag to true.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowLeaveConfirmAction(private val showLeaveConfirm: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showLeaveConfirm.value = true
    }
}

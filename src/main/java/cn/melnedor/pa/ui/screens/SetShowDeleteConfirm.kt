/*
 * A callback that sets the shared showDeleteConfirm state to true; nothing in this callback ever
 * resets it to false.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/** 删除账号（DeleteAccount）：打开确认对话框。 */
internal class SetShowDeleteConfirm(
    private val showDeleteConfirm: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showDeleteConfirm.value = true
    }
}

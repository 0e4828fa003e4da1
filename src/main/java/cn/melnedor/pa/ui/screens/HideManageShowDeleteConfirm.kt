/*
 * A callback that closes the manage view and opens the project-delete confirmation in one step by
 * swapping which flag is true.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class HideManageShowDeleteConfirm(
    private val showManageState: MutableState<Boolean>,
    private val showDeleteProjConfirmState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showManageState.value = false;
        showDeleteProjConfirmState.value = true;
    }
}

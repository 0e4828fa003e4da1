/*
 * Click handler that sets showDeleteConfirm to true and sends no request itself.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowDeleteConfirmClick(
    private val showDeleteConfirm: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        showDeleteConfirm.value = true
    }
}

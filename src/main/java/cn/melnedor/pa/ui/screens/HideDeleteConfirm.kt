/*
 * Click handler that dismisses the delete-project confirmation by clearing its shared visibility
 * flag.
 * Closes the delete confirmation by setting its shared flag to false.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class HideDeleteConfirm(val showDeleteProjConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDeleteProjConfirm.value = false
    }
}

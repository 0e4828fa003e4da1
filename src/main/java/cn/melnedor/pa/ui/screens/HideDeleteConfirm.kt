/*
 * Click handler that dismisses the delete-project confirmation by clearing its shared visibility
 * flag.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

private class HideDeleteConfirm(val showDeleteProjConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDeleteProjConfirm.value = false
    }
}

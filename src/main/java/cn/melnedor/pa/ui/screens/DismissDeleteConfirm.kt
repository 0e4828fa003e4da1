/*
 * Cancel callback that only hides the delete confirmation and deletes nothing.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissDeleteConfirm(private val showDeleteConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
    }
}

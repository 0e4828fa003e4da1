/*
 * Closes the delete confirmation by setting its shared flag to false.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class HideDeleteConfirm(private val showDeleteConfirm: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() { showDeleteConfirm.value = false }
}

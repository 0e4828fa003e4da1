/*
 * Callback that dismisses the toast by setting its shared state to null.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearToastAction(
    private val toast: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        toast.value = null
    }
}

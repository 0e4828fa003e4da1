/*
 * Closes the diligence view when invoked by clearing its shared visibility flag.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class HideDiligenceAction(
    private val showDiligence: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDiligence.value = false
    }
}

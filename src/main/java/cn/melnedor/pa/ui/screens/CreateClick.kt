/*
 * Click handler that sets the shared creating flag to true whenever it is invoked.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class CreateClick(
    private val creating: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        creating.value = true
    }
}

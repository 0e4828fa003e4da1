/*
 * A no-argument callback that dismisses a notice by setting its state to null.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearNoticeLambda(private val notice: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        notice.value = null
    }
}

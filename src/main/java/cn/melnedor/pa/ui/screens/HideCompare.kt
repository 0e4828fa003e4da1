/*
 * A callback that closes the compare view by setting its visibility flag to false.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class HideCompare(
    private val showCompareState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showCompareState.value = false;
    }
}

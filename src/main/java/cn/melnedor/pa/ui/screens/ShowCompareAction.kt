/*
 * An action that only raises the shared compare flag; nothing here ever lowers it.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowCompareAction(private val showCompare: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
            showCompare.value = true
        }
}

/*
 * Click handler that closes the theme picker by setting showTheme to false.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class HideThemePicker(private val showTheme: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showTheme.value = false
    }
}

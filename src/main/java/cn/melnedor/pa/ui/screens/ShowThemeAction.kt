/*
 * Click action that sets showTheme to true, so composables reading it recompose.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowThemeAction(
    private val showTheme: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showTheme.value = true }
}

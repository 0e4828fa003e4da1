/*
 * Click handler for choosing a theme: it passes the activity and palette to NeoTheme.select, then
 * closes the picker. Unlike the language choice, it does not recreate the activity.
 */
package cn.melnedor.pa.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.ui.theme.NeoPalette
import cn.melnedor.pa.ui.theme.NeoTheme

internal class SelectThemeAction(
    private val activity: ComponentActivity,
    private val palette: NeoPalette,
    private val showTheme: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        NeoTheme.select(
            activity = activity,
            target = palette,
        )
        showTheme.value = false
    }
}

/*
 * Callback that sets the shared sort-menu flag to true each time it is invoked.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

@Suppress("ktlint:standard:class-naming")
internal class OpenSortMenu(
    val sortMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = run {
        sortMenu.value = true
    }
}

/*
 * Callback that resets the shared sort-menu flag to false each time it is invoked.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

@Suppress("ktlint:standard:class-naming")
internal class CloseSortMenu(
    val sortMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = run {
        sortMenu.value = false
    }
}

/*
 * Wraps a NavHostController as a click handler that pops one back-stack entry.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

internal class PopBackStackAction(
    private val nav: NavHostController,
) : () -> Unit {

    override operator fun invoke() {
        nav.popBackStack()
    }
}

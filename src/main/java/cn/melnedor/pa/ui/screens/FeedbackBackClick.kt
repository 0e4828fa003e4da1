/*
 * Pops the navigation back stack once when invoked, as a click handler.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

internal class FeedbackBackClick(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.popBackStack()
    }
}

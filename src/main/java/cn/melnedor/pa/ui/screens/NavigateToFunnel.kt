/*
 * Click action that sends the navigation controller to the "funnel" route.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

internal class NavigateToFunnel(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() { nav.navigate("funnel") }
}

/*
 * Navigates to "home" with launchSingleTop, so repeated taps don't stack duplicate home entries.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

internal class NavigateToHome(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() { nav.navigate("home") { launchSingleTop = true } }
}

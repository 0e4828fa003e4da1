/*
 * Click action that sends the navigation controller to the "adminpending" route.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

internal class NavigateToAdminPending(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() { nav.navigate("adminpending") }
}

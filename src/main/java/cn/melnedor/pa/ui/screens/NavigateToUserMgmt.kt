/*
 * Click action that sends the navigation controller to the "usermgmt" route.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

internal class NavigateToUserMgmt(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() { nav.navigate("usermgmt") }
}

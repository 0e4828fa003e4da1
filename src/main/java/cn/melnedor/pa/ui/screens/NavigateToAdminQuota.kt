/*
 * Click action that sends the navigation controller to the "adminquota" route.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

internal class NavigateToAdminQuota(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() { nav.navigate("adminquota") }
}

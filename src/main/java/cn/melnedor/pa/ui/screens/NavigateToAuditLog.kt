/*
 * Click action that sends the navigation controller to the "auditlog" route.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

internal class NavigateToAuditLog(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() { nav.navigate("auditlog") }
}

/*
 * Click action that sends the navigation controller to the "userclasses" route.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

internal class NavigateToUserClasses(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("userclasses")
    }
}

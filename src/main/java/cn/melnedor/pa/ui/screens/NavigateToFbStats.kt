/*
 * Click action that sends the navigation controller to the "fbstats" route.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

internal class NavigateToFbStats(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() { nav.navigate("fbstats") }
}

/*
 * Click action that sends the navigation controller to the "llmusage" route.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

internal class NavigateToLlmUsage(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() { nav.navigate("llmusage") }
}

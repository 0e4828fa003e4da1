/*
 * Click action that sends the navigation controller to the "matrix" route.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

internal class NavigateToMatrix(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() { nav.navigate("matrix") }
}

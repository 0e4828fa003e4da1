/*
 * Each invocation of this callback navigates the held controller to the cases route.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

/** 案件列表（Cases）。 */
internal class NavigateCases(
    private val controller: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        controller.navigate("cases")
    }
}

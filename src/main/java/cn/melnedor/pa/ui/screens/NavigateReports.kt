/*
 * Each invocation of this callback navigates the held controller to the reports route.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

/** 举报记录（Reports）。 */
internal class NavigateReports(
    private val controller: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        controller.navigate("reports")
    }
}

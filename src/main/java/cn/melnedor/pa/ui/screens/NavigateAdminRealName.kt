/*
 * A no-argument callback that navigates the held controller to the adminrealname route each time
 * it is invoked.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

/** 跳转到 adminrealname 页面。 */
internal class NavigateAdminRealName(
    private val controller: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        controller.navigate("adminrealname")
    }
}

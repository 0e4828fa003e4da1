/*
 * A no-argument callback that navigates the held controller to the acctsec route each time it is
 * invoked.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

/** 账号与安全（AccountSecurity）。 */
internal class NavigateAccountSecurity(
    private val controller: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        controller.navigate("acctsec")
    }
}

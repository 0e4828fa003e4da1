/*
 * A no-argument callback that navigates the held controller to the founderprofile route each time
 * it is invoked.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

/** 创始人档案（FounderProfile）。 */
internal class NavigateFounderProfile(
    private val controller: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        controller.navigate("founderprofile")
    }
}

/*
 * Each invocation of this callback navigates the held controller to the feedback route.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

/** 帮助与反馈（Feedback）。 */
internal class NavigateFeedback(
    private val controller: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        controller.navigate("feedback")
    }
}

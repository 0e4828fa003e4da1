/*
 * A no-argument callback that navigates the held controller to the mentorinbox route on each
 * invocation.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

/** 我的委派工单（MentorInbox）。 */
internal class NavigateMentorInbox(
    private val controller: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        controller.navigate("mentorinbox")
    }
}

/*
 * A no-argument callback that navigates the held controller to the adminfeedback route on every
 * invocation.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

/** 反馈工单管理（AdminFeedback）。 */
internal class NavigateAdminFeedback(
    private val controller: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        controller.navigate("adminfeedback")
    }
}

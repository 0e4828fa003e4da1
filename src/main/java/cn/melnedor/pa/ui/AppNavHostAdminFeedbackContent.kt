/*
 * Renders the admin feedback screen with the constructor's session and controller. Unlike the
 * other destinations, its invoke takes no scope or back-stack entry and applies no gate itself.
 */
package cn.melnedor.pa.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.AdminFeedbackScreen

internal class AppNavHostAdminFeedbackContent(
    private val session: SessionViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke() {
        AdminFeedbackScreen(session, navController)
    }
}

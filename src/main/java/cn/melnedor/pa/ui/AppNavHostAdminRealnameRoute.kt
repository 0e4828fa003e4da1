/*
 * Shows the realname screen for a navigation destination by passing the constructor's session and
 * controller into AdminRealnameScreen inside the RequireSiteAdmin gate.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.AdminRealnameScreen

internal class AppNavHostAdminRealnameRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // It shares the RequireSiteAdmin gate with the quota destination, and the gate gets the
        // same session the screen reads.
        RequireSiteAdmin(session) {
            AdminRealnameScreen(session, navController)
        }
    }
}

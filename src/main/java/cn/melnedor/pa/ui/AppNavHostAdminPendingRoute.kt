/*
 * Shows the pending screen for a navigation destination by passing the constructor's session and
 * controller into AdminPendingScreen inside the RequireAdminOrBoard gate.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.AdminPendingScreen

internal class AppNavHostAdminPendingRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // This is the same gate as the announcement and perspective destinations, not the
        // RequireSiteAdmin gate used by quota and realname.
        RequireAdminOrBoard(session) {
            AdminPendingScreen(session, navController)
        }
    }
}

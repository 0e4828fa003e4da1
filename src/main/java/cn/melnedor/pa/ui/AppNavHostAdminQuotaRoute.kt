/*
 * Shows the quota screen for a navigation destination by passing the constructor's session and
 * controller into AdminQuotaScreen inside the RequireSiteAdmin gate.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.AdminQuotaScreen

internal class AppNavHostAdminQuotaRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // This gate differs from the RequireAdminOrBoard one used by the pending and announcement
        // destinations.
        RequireSiteAdmin(session) {
            AdminQuotaScreen(session, navController)
        }
    }
}

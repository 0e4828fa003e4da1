/*
 * Shows the announcement form for a navigation destination by passing the constructor's session
 * and controller into AnnouncementFormScreen inside the RequireAdminOrBoard gate.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.AnnouncementFormScreen

private class AppNavHostAnnouncementFormRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The gate and the screen both receive the same session object.
        RequireAdminOrBoard(session) {
            AnnouncementFormScreen(session, navController)
        }
    }
}

/*
 * Shows one user's perspective screen for a navigation destination, reading the owner from the
 * back-stack entry and passing it, with session and controller, inside the RequireAdminOrBoard
 * gate.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.UserPerspectiveScreen

internal class AppNavHostUserPerspectiveRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, back: NavBackStackEntry) {
        RequireAdminOrBoard(session) {
            // A missing arguments bundle or a missing owner key both fall back to an empty string,
            // so the screen always gets a non-null owner.
            val owner = back.arguments?.getString("owner") ?: ""
            UserPerspectiveScreen(session, owner, navController)
        }
    }
}

/*
 * Navigation destination that renders the admin matrix screen inside RequireAuth, sharing one
 * session and nav controller with the other routes.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.AdminMatrixScreen

internal class AppNavHostAdminMatrixRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController,
) {
    /**
     * RequireAuth receives the session first, and the screen call is the trailing lambda it is
     * given.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        RequireAuth(session) {
            AdminMatrixScreen(session, navController)
        }
    }
}

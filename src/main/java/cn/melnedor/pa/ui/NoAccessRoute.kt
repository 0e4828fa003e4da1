/*
 * Renders the no-access destination by composing NoAccessScreen directly with the session and
 * controller.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.NoAccessScreen

internal class NoAccessRoute(private val session: SessionViewModel, private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Unlike the other routes, nothing wraps this screen in RequireAuth or
        // RequireAdminOrBoard, so it is composed whatever the session state.
        NoAccessScreen(session, navController)
    }

}

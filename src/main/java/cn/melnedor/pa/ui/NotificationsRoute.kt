/*
 * Renders the notifications destination as a navigation content lambda, composing
 * NotificationsScreen with the shared session and controller as RequireAuth's content.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.NotificationsScreen

internal class NotificationsRoute(private val session: SessionViewModel, private val navController: NavHostController) {
    /**
     * Matches the receiver-style function type, so the AnimatedContentScope receiver comes in as
     * the first parameter.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        RequireAuth(session) { NotificationsScreen(session, navController) }
    }

}

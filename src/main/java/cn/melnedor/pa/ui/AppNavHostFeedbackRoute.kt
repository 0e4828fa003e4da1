/*
 * Shows the feedback screen for a navigation destination inside the RequireAuth gate, which takes
 * the constructor's session.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.FeedbackScreen

internal class AppNavHostFeedbackRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        RequireAuth(session) {
            // Only the controller reaches this screen; here the session goes to the gate alone.
            FeedbackScreen(navController)
        }
    }
}

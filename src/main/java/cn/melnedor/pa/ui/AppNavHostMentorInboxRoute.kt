/*
 * Navigation destination that renders the mentor inbox inside RequireAuth, giving the screen the
 * same session and nav controller this route holds.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.MentorInboxScreen

internal class AppNavHostMentorInboxRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController,
) {
    /**
     * Runs once per composition of the destination, and the screen receives the controller so it
     * can navigate on its own.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        RequireAuth(session) {
            MentorInboxScreen(session, navController)
        }
    }
}

/*
 * Navigation destination that puts the LLM usage screen behind RequireAuth rather than the
 * site-admin gate used by the site-admin route.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.AdminLlmUsageScreen

internal class AppNavHostAdminLlmUsageRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController,
) {
    /**
     * The back-stack entry is passed in, but the screen gets only the session and controller
     * captured at construction.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        RequireAuth(session) {
            AdminLlmUsageScreen(session, navController)
        }
    }
}

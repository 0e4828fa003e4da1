/*
 * Route holder that keeps the session and nav controller so invoking the instance renders
 * HomeScreen.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.HomeScreen

internal class AppNavHostHomeRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = RequireAuth(session) {
        // Wrapped in RequireAuth like the other screens, so RequireAuth decides whether this
        // lambda composes.
        HomeScreen(session, navController)
    }
}

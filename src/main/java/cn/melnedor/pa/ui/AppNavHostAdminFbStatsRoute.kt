/*
 * Route holder that keeps the session and nav controller so invoking the instance renders
 * AdminFbStatsScreen.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.AdminFbStatsScreen

internal class AppNavHostAdminFbStatsRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = RequireAuth(session) {
        // The screen is RequireAuth's trailing lambda, so RequireAuth decides with the session
        // whether it gets composed.
        AdminFbStatsScreen(session, navController)
    }
}

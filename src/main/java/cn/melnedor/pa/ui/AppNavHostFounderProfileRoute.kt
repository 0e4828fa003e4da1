/*
 * Route holder that keeps the session and nav controller so invoking the instance renders
 * FounderProfileScreen.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.FounderProfileScreen

internal class AppNavHostFounderProfileRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = RequireAuth(session) {
        // Handed to RequireAuth as content, so the profile screen only composes when RequireAuth
        // runs this lambda.
        FounderProfileScreen(session, navController)
    }
}

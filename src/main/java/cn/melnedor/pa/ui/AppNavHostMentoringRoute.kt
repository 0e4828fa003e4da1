/*
 * Route holder that keeps the session and nav controller so invoking the instance renders
 * MentoringScreen.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.MentoringScreen

internal class AppNavHostMentoringRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = RequireStaffOrBoard(session) {
        // Unlike the other routes, this screen is gated by RequireStaffOrBoard rather than
        // RequireAuth, which decides whether it composes.
        MentoringScreen(session, navController)
    }
}

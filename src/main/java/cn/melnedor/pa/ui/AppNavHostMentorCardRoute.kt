/*
 * Route holder that keeps the session and nav controller so invoking the instance renders
 * MentorCardScreen.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.MentorCardScreen

internal class AppNavHostMentorCardRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = RequireAuth(session) {
        // Composition of this screen is left to RequireAuth, which receives the session and this
        // trailing lambda.
        MentorCardScreen(session, navController)
    }
}

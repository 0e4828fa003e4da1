/*
 * Route holder that keeps the session and nav controller so invoking the instance renders
 * PublicCasesScreen.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.PublicCasesScreen

internal class AppNavHostPublicCasesRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = RequireAuth(session) {
        // Despite the screen's name, it is still wrapped in RequireAuth, which decides whether
        // this lambda runs.
        PublicCasesScreen(session, navController)
    }
}

/*
 * Navigation destination for the real-name screen, which, unlike its sibling routes, is not
 * wrapped in RequireAuth.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.RealnameScreen

internal class AppNavHostRealnameRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // Both leaving and finishing pop one entry off the back stack, so the user returns to
        // whichever screen opened this one.
        RealnameScreen(
            session = session,
            onBack = { navController.popBackStack() },
            onCompleted = { navController.popBackStack() },
        )
    }
}

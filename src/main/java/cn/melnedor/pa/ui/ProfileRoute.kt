/*
 * Renders the profile destination: the held session, controller and activity go to ProfileScreen,
 * which is passed as RequireAuth's content rather than composed directly.
 */
package cn.melnedor.pa.ui

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.ProfileScreen

/**
 * The activity is kept only to be forwarded to ProfileScreen; nothing else in this class reads it.
 */
internal class ProfileRoute(private val session: SessionViewModel, private val navController: NavHostController, private val activity: ComponentActivity) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        RequireAuth(session) {
            ProfileScreen(session, navController, activity)
        }
    }

}

/*
 * Renders the user-management destination, passing UserManagementScreen the session and controller
 * as RequireAdminOrBoard's content, the same wrapper the reports route uses.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.UserManagementScreen

/**
 * Both constructor values are held for the instance's lifetime and read again on every
 * recomposition.
 */
internal class UserManagementRoute(private val session: SessionViewModel, private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        RequireAdminOrBoard(session) {
            UserManagementScreen(session, navController)
        }
    }

}

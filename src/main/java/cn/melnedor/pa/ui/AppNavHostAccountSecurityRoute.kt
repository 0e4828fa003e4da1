/*
 * Navigation destination that shows the account security screen through RequireAuth and hands it
 * the session and nav controller.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.AccountSecurityScreen

internal class AppNavHostAccountSecurityRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController,
) {
    /**
     * The receiver and parameter match the content lambda of navigation-compose's composable(), so
     * a call site can forward straight to this method.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        RequireAuth(session) {
            AccountSecurityScreen(session, navController)
        }
    }
}

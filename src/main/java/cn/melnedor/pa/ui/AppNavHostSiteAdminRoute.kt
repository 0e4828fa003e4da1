/*
 * Navigation destination that wraps the site-admin screen content in RequireSiteAdmin and passes
 * it the shared session and nav controller.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel

internal class AppNavHostSiteAdminRoute(
    private val session: SessionViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        RequireSiteAdmin(session) {
            AppNavHostSiteAdminRouteContent(session, navController)()
        }
    }
}

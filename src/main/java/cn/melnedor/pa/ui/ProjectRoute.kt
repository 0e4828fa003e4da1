/*
 * Renders one project's destination inside RequireAuth, giving ProjectScreen the session, the
 * controller and a project id taken from the back-stack entry.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.ProjectScreen

internal class ProjectRoute(private val session: SessionViewModel, private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        back: NavBackStackEntry
    ) {
        RequireAuth(session) {
            // A null arguments bundle or a missing "pid" key both fall back to an empty string, so
            // ProjectScreen never receives null.
            val pid = back.arguments?.getString("pid") ?: ""
            ProjectScreen(session, pid, navController)
        }
    }

}

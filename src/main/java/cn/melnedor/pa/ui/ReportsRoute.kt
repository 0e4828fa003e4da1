/*
 * Renders the reports destination by handing ReportsScreen the session and controller inside
 * RequireAdminOrBoard, so an instance can be passed wherever a NavHost destination's composable
 * content lambda is expected.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.ReportsScreen

internal class ReportsRoute(private val session: SessionViewModel, private val navController: NavHostController) {
    /**
     * Runs on each composition; the AnimatedContentScope receiver of the function type arrives as
     * the first parameter.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        RequireAdminOrBoard(session) {
            ReportsScreen(session, navController)
        }
    }

}

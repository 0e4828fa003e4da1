/*
 * Route holder for the auth destination: invoke composes AuthScreen with the stored session
 * directly, without the RequireAuth wrapper the sibling routes use.
 */
package cn.melnedor.pa.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.AuthScreen

internal class AppNavHostAuthRoute(private val session: SessionViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        AuthScreen(session)
}

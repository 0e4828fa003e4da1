/*
 * Composes UserClassesScreen with the session and controller; as a plain composable () -> Unit it
 * takes no animation scope or back-stack entry and applies no wrapper.
 */
package cn.melnedor.pa.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.UserClassesScreen

internal class UserClassesContent(private val session: SessionViewModel, private val navController: NavHostController) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        UserClassesScreen(session, navController)
    }

}

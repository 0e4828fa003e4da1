/*
 * Plain composable wrapper around the admin audit screen, with no route gate of its own and no
 * back-stack entry parameter.
 */
package cn.melnedor.pa.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.ui.screens.AdminAuditScreen

internal class AppNavHostAdminAuditContent(
    private val session: SessionViewModel,
    private val navController: NavHostController,
) {
    /**
     * Because the instance holds the session and controller, callers only need to invoke it as a
     * function.
     */
    @Composable
    operator fun invoke() {
        AdminAuditScreen(session, navController)
    }
}

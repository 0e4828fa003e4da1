/*
 * Navigation icon content: an IconButton whose click runs ReloadProjectsAndPop with the captured
 * session and nav controller, drawing its icon from a shared singleton lambda.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel

internal class NavigationIconContent(private val session: SessionViewModel, private val nav: NavHostController) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = ReloadProjectsAndPop(session, nav), content = NotificationsTopBarContent.backArrowIcon)
    }
}

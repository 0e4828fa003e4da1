/*
 * A composable back arrow inside an icon button. A tap asks the session to reload its projects,
 * then pops the navigation back stack.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel

internal class BackButton(
    private val session: SessionViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            {
                session.reloadProjects();
                nav.popBackStack();
            },
        ) {
            // Because contentDescription is null, accessibility services get no label for this
            // icon.
            Icon(Icons.Filled.ArrowBack, contentDescription = null);
        }
    }
}

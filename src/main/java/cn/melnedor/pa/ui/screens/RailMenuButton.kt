/*
 * The navigation slot of a top bar: the back button of NavigationIconContent (reload the projects,
 * then pop) followed by the screen's title.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel

@Composable
fun RailMenuButton(session: SessionViewModel, nav: NavHostController, title: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        NavigationIconContent(session, nav)()
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
    }
}

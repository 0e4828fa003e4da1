/*
 * Renders an arrow icon button that pops the back stack, and emits nothing when built without a
 * controller.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

class NavBackIconSlot(
    private val nav: NavHostController?,
) {

    // Back button shown only when a nav controller is available.
    @Composable
    operator fun invoke() {
        nav?.let {
            // The click lambda captures the non-null controller from let, so it never has to check
            // for null again.
            IconButton(
                onClick = { it.popBackStack() }
            ) {
                Icon(Icons.Filled.ArrowBack, contentDescription = null)
            }
        }
    }
}

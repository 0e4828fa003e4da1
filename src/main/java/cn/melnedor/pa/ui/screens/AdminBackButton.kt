/*
 * Composable back-arrow icon button; each click pops the navigation back stack through a
 * PopBackStackAction built from the same controller on every composition.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class AdminBackButton(
    private val nav: NavHostController,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        IconButton(onClick = PopBackStackAction(nav)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }
    }
}

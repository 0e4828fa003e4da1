/*
 * Draws a back-arrow icon button that returns to the previous destination through a
 * FeedbackBackClick.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class FeedbackBackButton(private val nav: NavHostController) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The icon has no content description, so accessibility services get no label for this
        // button.
        IconButton(onClick = FeedbackBackClick(nav)) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
    }
}

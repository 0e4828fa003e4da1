/*
 * The app's Material 3 theme, built from the chosen palette on a light surface.
 */
package cn.melnedor.pa.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun MelneDorPATheme(content: @Composable () -> Unit) {
    val p = NeoTheme.current
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = p.primary,
            onPrimary = Color.White,
            primaryContainer = p.primaryLight,
            secondary = p.accent,
            onSecondary = Color.White,
            background = Color(0xFFF7F8FA),
            surface = Color(0xFFF7F8FA),
            onBackground = Color(0xFF1B1D22),
            onSurface = Color(0xFF1B1D22),
            onSurfaceVariant = Color(0xFF8A8F98),
            error = NeoDanger,
        ),
        content = content,
    )
}

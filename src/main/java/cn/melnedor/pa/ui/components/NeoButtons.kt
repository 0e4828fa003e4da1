/*
 * Provides three composable buttons that default to the app's blue tint. The first is a Material
 * button whose colours, corner radius and padding come from a style and a size. The second is a 32
 * dp icon tap target with no ripple. The third is a compact outlined chip that lays out an
 * optional icon, a label, a badge and a trailing icon in a row. Callers own the enabled, loading
 * and click state and pass new values to recompose.
 */
package cn.melnedor.pa.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.ui.theme.NeoBlue
import cn.melnedor.pa.ui.theme.NeoDanger
import cn.melnedor.pa.ui.theme.NeoOrange

@Composable
fun NeoButton(text: String, onClick: () -> Unit, style: NeoBtnStyle = NeoBtnStyle.PRIMARY, size: NeoBtnSize = NeoBtnSize.STANDARD, modifier: Modifier = Modifier, enabled: Boolean = true, loading: Boolean = false) {
    // OUTLINE and GHOST get the same colours here, a transparent container with blue content, so
    // this function renders them alike.
    val (bg, fg) = when (style) {
        NeoBtnStyle.PRIMARY -> NeoBlue to Color.White
        NeoBtnStyle.ACTION -> NeoOrange to Color.White
        NeoBtnStyle.OUTLINE, NeoBtnStyle.GHOST -> Color.Transparent to NeoBlue
        NeoBtnStyle.DANGER -> NeoDanger to Color.White
    }
    val shape = RoundedCornerShape(
        when (size) {
            NeoBtnSize.LARGE -> 12
            NeoBtnSize.STANDARD -> 10
            NeoBtnSize.SMALL -> 8
        }.dp
    )
    // Loading also disables the button, so taps are ignored while the spinner shows. The disabled
    // colours then apply: for example, PRIMARY drops to blue at 45% alpha with white content at
    // 45% alpha.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled && !loading,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = bg,
            contentColor = fg,
            disabledContainerColor = if (style == NeoBtnStyle.OUTLINE || style == NeoBtnStyle.GHOST) Color.Transparent else bg.copy(alpha = .45f),
            disabledContentColor = fg.copy(alpha = .45f)
        ),
        contentPadding = PaddingValues(horizontal = size.padHDp.dp, vertical = size.padVDp.dp)
    ) {
        // The spinner replaces the label instead of sitting beside it. Its colour is passed
        // explicitly as fg, so the disabled content colour does not dim it.
        if (loading) CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = fg)
        else Text(text)
    }
}

@Composable
fun NeoIconButton(icon: ImageVector, desc: String, tint: Color = NeoBlue, enabled: Boolean = true, onClick: () -> Unit) {
    // The interaction source is remembered so the same instance survives recomposition. With
    // indication set to null, taps show no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(32.dp)
            .clickable(interactionSource = interactionSource, indication = null, enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The 40% alpha tint is the only visual sign of the disabled state. The clickable's
        // enabled flag is what stops onClick.
        Icon(icon, contentDescription = desc, tint = if (enabled) tint else tint.copy(alpha = .4f))
    }
}

@Composable
fun NeoChipButton(text: String, icon: ImageVector? = null, badge: String? = null, tint: Color = NeoBlue, trailingIcon: ImageVector? = null, onClick: () -> Unit) {
    // Modifier order matters here. Clipping before background and clickable keeps the fill and the
    // ripple inside the 8 dp corners. Placing padding after clickable makes the whole padded area
    // tappable.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        // The leading icon has a null description, so accessibility services read only the text.
        icon?.let { Icon(it, null, modifier = Modifier.size(11.dp), tint = tint) }
        Text(text, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
        // The badge is skipped when it is null or empty, so an empty string adds no extra 3 dp gap
        // from spacedBy.
        if (!badge.isNullOrEmpty()) Text(badge, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        trailingIcon?.let { Icon(it, null, modifier = Modifier.size(12.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}

/** NeoButton 的配色：主色、强调色、描边、幽灵、危险。 */
enum class NeoBtnStyle { PRIMARY, ACTION, OUTLINE, GHOST, DANGER }

/** NeoButton 的尺寸：水平与垂直内边距（dp）。 */
enum class NeoBtnSize(val padHDp: Int, val padVDp: Int) { LARGE(24, 14), STANDARD(18, 10), SMALL(12, 6) }

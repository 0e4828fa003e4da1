/*
 * Small pill labels: a status chip whose colour comes from its kind (accepted, awaiting, read-only,
 * pending counts) and a badge in the palette's main colour. Both draw the text in the colour over a
 * 12% tint of it.
 */
package cn.melnedor.pa.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.ui.theme.NeoOrange
import cn.melnedor.pa.ui.theme.NeoSuccess
import cn.melnedor.pa.ui.theme.neoBlue

enum class BadgeKind { Green, Yellow, Gray, Orange }

@Composable
fun BadgeChip(text: String, kind: BadgeKind) {
    Pill(
        text,
        when (kind) {
            BadgeKind.Green -> NeoSuccess
            BadgeKind.Orange -> NeoOrange
            // 暗金色：浅色底上仍然可读
            BadgeKind.Yellow -> Color(0xFFB8860B)
            BadgeKind.Gray -> MaterialTheme.colorScheme.onSurfaceVariant
        },
    )
}

@Composable
fun NeoBadge(text: String) = Pill(text, neoBlue)

@Composable
private fun Pill(text: String, color: Color) {
    Text(
        text,
        Modifier.clip(RoundedCornerShape(50)).background(color.copy(alpha = .12f)).padding(horizontal = 8.dp, vertical = 2.dp),
        color = color,
        style = MaterialTheme.typography.labelSmall,
        maxLines = 1,
    )
}

/*
 * Draws one row of the scene menu. The row holds the scene label, a dot-prefixed base or topic
 * tag, an orange recommended badge when the scene is flagged, and a blue check when the scene's id
 * equals selectedScene. Each optional piece brings its own 4 dp spacer, so a hidden piece leaves
 * no gap.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.Scene
import cn.melnedor.pa.ui.theme.neoBlue
import cn.melnedor.pa.ui.theme.neoOrange

/**
 * 标签 + 「· 基础 / · 主题」二级标签 + 推荐徽章 + 当前选中 ✓。
 */
class SceneItemContent(
    private val scene: Scene,
    private val selectedScene: String,
) {
    @Composable
    operator fun invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(scene.label, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.size(6.dp))
            // isBase picks the base tag and every other scene gets the topic tag, so exactly one
            // tag always shows.
            val scopeLabel =
                if (scene.isBase) {
                    L("pd.sceneBaseTag")
                } else {
                    L("pd.sceneTopicTag")
                }
            Text(
                "\u00b7 " + scopeLabel,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // A scene that is both recommended and selected shows its label, tag, badge and check,
            // in that order.
            if (scene.recommended) {
                Spacer(Modifier.size(4.dp))
                Text(
                    L("pd.sceneRecommended"),
                    style = MaterialTheme.typography.labelSmall,
                    color = neoOrange,
                )
            }
            // Selection is matched by comparing id strings, not by Scene instance.
            if (scene.id == selectedScene) {
                Spacer(Modifier.size(4.dp))
                // Because contentDescription is null, accessibility services treat the check as
                // decorative.
                Icon(
                    Icons.Filled.Check,
                    contentDescription = null,
                    tint = neoBlue,
                    modifier = Modifier.size(14.dp),
                )
            }
        }
    }
}

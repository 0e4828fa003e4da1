/*
 * Composable row content for the pin button, whose label follows the isPinned flag captured when
 * the instance is built.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.melnedor.pa.i18n.L

// ProjectScreen 置顶动作文本：按当前置顶状态选择解除置顶或置顶文案。
internal class ProjectScreenPinLabel(
    private val isPinned: Boolean,
) {
    @Composable
    operator fun invoke(it: RowScope) {
        // Picks the unpin text when the message is already pinned.
        Text(L(if (isPinned) "pd.unpin" else "pd.pin"))
    }
}

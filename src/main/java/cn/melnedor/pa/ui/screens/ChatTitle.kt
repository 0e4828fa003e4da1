/*
 * A composable title that shows the loaded project's name on one line, or the localized
 * pd.chatLabel text while projectState holds null.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.Project

internal class ChatTitle(
    private val projectState: MutableState<Project?>,
) {
    @Composable
    operator fun invoke() {
        val p = projectState.value;
        Text(
            (p?.name ?: L("pd.chatLabel")),
            maxLines = 1,
        );
    }
}

/*
 * Picks which placeholder key to show from the shared materials list.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.melnedor.pa.i18n.L

internal class ProjectScreenPlaceholderText(
    private val materials: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.ProjectMaterial>>,
) {
    @Composable
    operator fun invoke() {
        // Reading materials.value inside this composable makes the Text recompose whenever the
        // list switches between empty and non-empty.
        Text(if (materials.value.isEmpty()) L("pd.placeholderMaterial") else L("pd.placeholderAsk"))
    }
}

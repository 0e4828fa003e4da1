package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shows a fixed string as the content of an outlined button's RowScope slot.
 */
internal class FeedbackOutlinedLabel(private val label: String) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(label)
    }
}

/*
 * Draws the thumbs-down icon for a report's feedback, highlighted when the stored vote is not
 * useful.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.ui.theme.neoOrange

internal class NotUsefulFeedbackIcon(private val r: EvaluationReport) {
    @Composable
    operator fun invoke() {
        Icon(
            Icons.Filled.ThumbDown,
            contentDescription = L("pd.fbUseless"),
            tint = if (r.feedback?.useful == false)
                neoOrange else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

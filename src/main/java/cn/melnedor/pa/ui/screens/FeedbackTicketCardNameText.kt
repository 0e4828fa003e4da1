/*
 * Row content that shows an attachment's name, or L("feedback.image") when the name is null.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.FeedbackAttachment

internal class FeedbackTicketCardNameText(private val attachment: FeedbackAttachment) {
    @Composable
    operator fun RowScope.invoke() {
        Text(attachment.name ?: L("feedback.image"))
    }
}

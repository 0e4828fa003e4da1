package cn.melnedor.pa.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L

/**
 * Draws the attach-image button's content: an 18dp image icon, an 8dp gap and a localized label.
 * The label follows previewBmp, so it changes as soon as an image is picked or cleared.
 */
internal class FeedbackAttachButtonContent(private val previewBmp: MutableState<Bitmap?>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Icon(Icons.Filled.Image, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.size(8.dp))
        // With previewBmp null the key is feedback.addImage. Once a bitmap is set it becomes
        // feedback.changeImage, and clearing the preview brings back the first key.
        Text(L(if (previewBmp.value == null) "feedback.addImage" else "feedback.changeImage"))
    }
}

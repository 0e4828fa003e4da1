/*
 * A no-argument callback that closes an attachment preview by setting its bitmap state to null.
 */
package cn.melnedor.pa.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

internal class ClearAttachmentPreviewLambda(private val attachmentPreview: MutableState<Bitmap?>) : () -> Unit {
    override fun invoke() {
        attachmentPreview.value = null
    }
}

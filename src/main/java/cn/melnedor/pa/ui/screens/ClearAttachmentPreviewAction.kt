/*
 * Callback that removes the attachment preview by setting the shared bitmap state to null.
 */
package cn.melnedor.pa.ui.screens

import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

internal class ClearAttachmentPreviewAction(
    private val attachmentPreview: MutableState<Bitmap?>
) : () -> Unit {
    override fun invoke() {
        attachmentPreview.value = null
    }
}

package cn.melnedor.pa.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

/**
 * Removes the attached image by clearing the preview bitmap and its encoded JPEG together, so
 * neither stays without the other.
 */
internal class FeedbackClearPreviewClick(
    private val previewBmp: MutableState<Bitmap?>,
    private val jpegB64: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        previewBmp.value = null
        jpegB64.value = null
    }
}

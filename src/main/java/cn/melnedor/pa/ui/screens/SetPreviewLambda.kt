/*
 * Writes one image's bytes into two Compose states: a Base64 string without line breaks, and a
 * decoded bitmap for display.
 */
package cn.melnedor.pa.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.runtime.MutableState

/** Stores the picked image as Base64 and as a decoded preview bitmap. */
internal class SetPreviewLambda(private val bytes: ByteArray, private val jpegB64: MutableState<String?>, private val previewBmp: MutableState<Bitmap?>) {
    fun run() {
        jpegB64.value = Base64.encodeToString(bytes, Base64.NO_WRAP)
        // decodeByteArray returns null for bytes it cannot decode, so the preview can end up null
        // while the Base64 text is still set.
        previewBmp.value = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}

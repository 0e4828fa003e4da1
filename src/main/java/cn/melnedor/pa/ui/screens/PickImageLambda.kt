/*
 * Loads an image from a content Uri, re-encodes it as JPEG and publishes the bytes through
 * SetPreviewLambda on the main thread. Any failure leaves both states untouched.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class PickImageLambda(private val context: Context, private val uri: Uri, private val jpegB64: MutableState<String?>, private val previewBmp: MutableState<Bitmap?>) {
    suspend fun run() {
        // An exception, a null input stream or an image that cannot be decoded all give null bytes
        // here.
        val bytes = runCatching {
            // Decode the picked image, then re-encode it as JPEG after the stream is closed.
            context.contentResolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input)
            }?.let { bitmap ->
                val bos = ByteArrayOutputStream()
                // Quality 80 on the 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)
                bos.toByteArray()
            }
        }.getOrNull()
        // The state writes switch to Dispatchers.Main. When bytes is null, the earlier Base64 text
        // and preview stay as they were.
        if (bytes != null) withContext(Dispatchers.Main) { SetPreviewLambda(bytes, jpegB64, previewBmp).run() }
    }
}

/** 选图回调：重新压缩为 JPEG，写入上传用的 Base64 与预览图（FeedbackScreen 在 IO 线程调用）。 */
internal suspend fun encodePickedImage(context: Context, uri: Uri, jpegB64: MutableState<String?>, previewBmp: MutableState<Bitmap?>) =
    PickImageLambda(context, uri, jpegB64, previewBmp).run()

/*
 * Adapts a coroutine scope, a preview bitmap state and a notice state into a one-argument callback
 * that hands each stored string to openAttachment along with them.
 */
package cn.melnedor.pa.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class OpenAttachmentLambda(private val scope: CoroutineScope, private val attachmentPreview: MutableState<Bitmap?>, private val notice: MutableState<String?>) : (String) -> Unit {
    override fun invoke(stored: String) {
        openAttachment(scope, attachmentPreview, notice, stored)
    }
}

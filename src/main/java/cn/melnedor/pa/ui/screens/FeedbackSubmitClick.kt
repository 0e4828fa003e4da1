package cn.melnedor.pa.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.FeedbackTicket
import kotlinx.coroutines.CoroutineScope

/**
 * Starts a feedback submission on click. It passes all its shared state to feedbackScreenSubmit:
 * the form fields, the submitting flag, the attachment, the notice and the list state. The list
 * state is the same loading, listError and tickets trio that FeedbackReloadClick passes to
 * feedbackScreenLoad.
 */
internal class FeedbackSubmitClick(
    private val scope: CoroutineScope,
    private val kind: MutableState<String>,
    private val content: MutableState<String>,
    private val submitting: MutableState<Boolean>,
    private val jpegB64: MutableState<String?>,
    private val notice: MutableState<String?>,
    private val previewBmp: MutableState<Bitmap?>,
    private val loading: MutableState<Boolean>,
    private val listError: MutableState<String?>,
    private val tickets: MutableState<List<FeedbackTicket>>
) : () -> Unit {
    override fun invoke() {
        feedbackScreenSubmit(scope, kind, content, submitting, jpegB64, notice, previewBmp, loading, listError, tickets)
    }
}

package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Copies each new text-field value into the shared content state.
 */
internal class FeedbackContentChange(private val content: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        content.value = it
    }
}

package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Sets the shared kind state to the key this click was built with.
 */
internal class FeedbackKindClick(
    private val key: String,
    private val kind: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        kind.value = key
    }
}

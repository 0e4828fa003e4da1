/*
 * Text field change callback that stores each new value in the shared reply text.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class ReplyTextChangedAction(private val replyText: MutableState<String>) : (String) -> Unit {
    override fun invoke(
        value: String,
    ) {
        replyText.value = value
    }
}

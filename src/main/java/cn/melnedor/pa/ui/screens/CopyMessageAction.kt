/*
 * A menu action that copies one message's text to the clipboard and then closes the menu by
 * clearing the shared open flag. Null content is copied as empty text.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import cn.melnedor.pa.network.HistoryMessage

internal class CopyMessageAction(private val clipboard: ClipboardManager, private val message: HistoryMessage, private val menuOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
            clipboard.setText(AnnotatedString(message.content.orEmpty()))
            menuOpen.value = false
        }
}

/*
 * Builds the text-change handler for the remind message.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stores each new text value straight into the message state.
 */
internal fun AdminViewRemindMessageChange(remindMessage: MutableState<String>): (String) -> Unit =
    {
        remindMessage.value = it
    }

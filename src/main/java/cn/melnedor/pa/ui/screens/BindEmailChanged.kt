/*
 * Text-field change handler that writes each new value into the bind-email state.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class BindEmailChanged(private val bindEmail: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { setBindEmail(bindEmail, value) }
}

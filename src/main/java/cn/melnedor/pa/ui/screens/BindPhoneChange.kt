/*
 * Text-change callback that copies each new phone input into bindPhone as typed, untrimmed.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class BindPhoneChange(private val bindPhone: MutableState<String>) : Function1<String, Unit> {
    override  fun invoke(value: String) {
        bindPhone.value = value
    }
}

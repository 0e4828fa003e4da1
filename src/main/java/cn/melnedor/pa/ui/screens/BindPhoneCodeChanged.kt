/*
 * Stores each new text value in the shared bind-phone code state, untrimmed.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

class BindPhoneCodeChanged(
    private val bindPhoneCodeState: MutableState<String>,
) : Function1<String, Unit> {
    
    override fun invoke(value: String) {
        bindPhoneCodeState.value = value
    } 
}

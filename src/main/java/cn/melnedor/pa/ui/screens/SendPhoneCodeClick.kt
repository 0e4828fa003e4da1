/*
 * Click handler for the send-phone-code button: it clears the old phone message and error, then
 * launches SendPhoneCodeAction, handing it this same scope so the countdown it starts runs there
 * too.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SendPhoneCodeClick(private val scope: CoroutineScope, private val phoneMsg: MutableState<String?>, private val phoneErr: MutableState<String?>, private val bindPhone: MutableState<String>, private val phoneCountdown: MutableState<Int>, private val emailCountdown: MutableState<Int>) :
    Function0<Unit> {
    override fun invoke() {
        phoneMsg.value = null
        phoneErr.value = null
        scope.launch(block = SendPhoneCodeAction(bindPhone, phoneMsg, scope, phoneCountdown, emailCountdown, phoneErr))
    }
}

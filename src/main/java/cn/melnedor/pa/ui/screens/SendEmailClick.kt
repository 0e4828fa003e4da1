package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler that clears the email message and error, then launches sendEmailCode in the given
 * scope, so the network call suspends without blocking the click.
 */
internal class SendEmailClick(private val scope: CoroutineScope, private val emailMsg: MutableState<String?>, private val emailErr: MutableState<String?>, private val bindEmail: MutableState<String>, private val phoneCountdown: MutableState<Int>, private val emailCountdown: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        // The states are cleared before launching, so an old result is not shown while the new
        // request is pending.
        setEmailMsg(emailMsg, null); setEmailErr(emailErr, null)
        scope.launch { sendEmailCode(scope, bindEmail, emailMsg, phoneCountdown, emailCountdown, emailErr) }
    }
}

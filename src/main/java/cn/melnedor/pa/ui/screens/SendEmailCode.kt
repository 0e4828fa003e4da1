/*
 * Sends a verification code to the trimmed bind email. On success it shows the code-sent message
 * and starts the countdown. Any exception is turned into a friendly error message.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope

internal suspend fun sendEmailCode(scope: CoroutineScope, bindEmail: MutableState<String>, emailMsg: MutableState<String?>, phoneCountdown: MutableState<Int>, emailCountdown: MutableState<Int>, emailErr: MutableState<String?>) {
    try {
        ApiClient.appEmailSend(getBindEmail(bindEmail).trim())
        // The countdown starts only if the send call returns without throwing.
        setEmailMsg(emailMsg, L("auth.sendCodeOk")); startCountdown(scope, phoneCountdown, emailCountdown, false)
    } catch (e: Exception) { setEmailErr(emailErr, friendlyMessage(e)) }
}

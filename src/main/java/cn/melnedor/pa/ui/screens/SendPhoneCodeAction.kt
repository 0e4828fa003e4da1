/*
 * Coroutine body for sending a phone code: it trims the entered phone, asks ApiClient to send a
 * code, then sets phoneMsg and starts the countdown. Any exception is turned into a friendly
 * message in phoneErr.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope

internal class SendPhoneCodeAction(private val bindPhone: MutableState<String>, private val phoneMsg: MutableState<String?>, private val scope: CoroutineScope, private val phoneCountdown: MutableState<Int>, private val emailCountdown: MutableState<Int>, private val phoneErr: MutableState<String?>) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(launchScope: CoroutineScope) {
        try {
            // Trimming keeps stray spaces from the text field out of the request.
            val phone = bindPhone.value.trim()
            val resp = ApiClient.appPhoneSend(phone)
            val devCode = resp.devCode
            // A returned dev code is shown instead of the plain success message
            phoneMsg.value =
                if (devCode != null && devCode.isNotEmpty()) Lf("auth.devCode", devCode) else
                    L("auth.sendCodeOk")
            // Reached only when the send call returns without throwing, so a failed request never
            // starts a countdown.
            startCountdown(scope, phoneCountdown, emailCountdown, true)
        } catch (e: Exception) {
            phoneErr.value = friendlyMessage(e)
        }
    }
}

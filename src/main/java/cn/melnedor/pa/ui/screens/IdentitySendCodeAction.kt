/*
 * Asks ApiClient to send a code to the trimmed email from state, then sets the localized success
 * message without reading the response.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient

internal class IdentitySendCodeAction(
    private val emailState: MutableState<String>,
    private val infoState: MutableState<String>,
) {
    suspend fun execute() {
        val e = emailState.value.trim()
        ApiClient.appIdentitySend(e)
        infoState.value = L("auth.sendCodeOk")
    }
}

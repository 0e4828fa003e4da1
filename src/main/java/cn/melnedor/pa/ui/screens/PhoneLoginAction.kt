/*
 * Signs in by phone, reading the number and verification code from Compose state and trimming both
 * before calling ApiClient.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.ApiClient

internal class PhoneLoginAction(
    private val phoneState: MutableState<String>,
    private val phoneCodeState: MutableState<String>,
    private val session: SessionViewModel,
) {
    suspend fun execute() {
        val phone = phoneState.value.trim()
        val code = phoneCodeState.value.trim()
        val resp = ApiClient.appPhoneLogin(phone, code, "")
        // If the response carries no token, this method does not touch the session.
        resp.token?.let { session.completeLogin(it) }
    }
}

/*
 * Signs in with the email and password held in Compose state and passes any returned token to the
 * session.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.ApiClient

internal class EmailLoginAction(
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val session: SessionViewModel,
) {
    suspend fun execute() {
        val e = emailState.value.trim()
        // Only the email is trimmed; the password is passed on exactly as entered.
        val p = passwordState.value
        val resp = ApiClient.appLogin(e, p, "")
        resp.token?.let { session.completeLogin(it) }
    }
}

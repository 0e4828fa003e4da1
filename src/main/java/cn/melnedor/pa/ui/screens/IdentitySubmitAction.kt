/*
 * Reads the email, email code and password from Compose state and adds the identity fields fixed
 * at construction. It submits them through ApiClient and completes the session login when a token
 * comes back.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.ApiClient

internal class IdentitySubmitAction(
    private val nm: String,
    private val isCN: Boolean,
    private val idn: String,
    private val reason: String,
    private val emailState: MutableState<String>,
    private val emailCodeState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val manualModeState: MutableState<Boolean>,
    private val session: SessionViewModel,
) {
    suspend fun execute() {
        val e = emailState.value.trim()
        val c = emailCodeState.value.trim()
        // Unlike the email and code, the password is sent exactly as typed, without trimming.
        val p = passwordState.value
        // The identity number is sent only when isCN is true; otherwise an empty string goes in
        // its place.
        val cardToSend = if (isCN) idn else ""
        // Manual mode counts only when isCN is true, so a true manualModeState is ignored
        // otherwise.
        val manual = isCN && manualModeState.value
        val resp = ApiClient.appIdentitySubmit(e, c, p, nm, cardToSend, manual, reason)
        resp.token?.let { session.completeLogin(it) }
    }
}

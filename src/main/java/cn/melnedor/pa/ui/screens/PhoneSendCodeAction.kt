/*
 * Requests a phone verification code and writes the result back into Compose state. It fills the
 * dev code slot and sets a localized info message for the screen to show.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient

internal class PhoneSendCodeAction(
    private val ctx: Context,
    private val phoneState: MutableState<String>,
    private val devCodeState: MutableState<String?>,
    private val infoState: MutableState<String>,
) {
    suspend fun execute() {
        val phone = phoneState.value.trim()
        val resp = ApiClient.appPhoneSend(phone)
        // The dev code is only exposed in debuggable builds
        val isDebug = (ctx.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // Non-debuggable builds always clear the dev code state, even when the response carries
        // one.
        devCodeState.value = if (isDebug) resp.devCode else null
        // The dev-code message needs both a debuggable build and a non-empty code; a null or empty
        // code falls back to the generic success text.
        val msg = if (isDebug && !resp.devCode.isNullOrEmpty()) {
            Lf("auth.devCode", resp.devCode!!)
        } else {
            L("auth.sendCodeOk")
        }
        infoState.value = msg
    }
}

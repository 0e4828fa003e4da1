/*
 * Links an email to the account using the trimmed email, the trimmed code and an optional
 * password. It then reloads the bindings from the server and shows the bind-success message. Any
 * exception becomes a friendly error message.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.Bindings
import cn.melnedor.pa.network.friendlyMessage

internal suspend fun linkEmail(bindEmail: MutableState<String>, bindEmailCode: MutableState<String>, bindPassword: MutableState<String>, bindings: MutableState<Bindings?>, emailMsg: MutableState<String?>, emailErr: MutableState<String?>) {
    try {
        val email = getBindEmail(bindEmail).trim()
        val code = getBindEmailCode(bindEmailCode).trim()
        // A blank password is sent as null
        val password = getBindPassword(bindPassword).trim().ifBlank { null }
        ApiClient.appLinkEmail(email, code, password)
        // The bindings are refetched only after the link call returns, so a failed link leaves
        // them and the success message untouched.
        setBindings(bindings, ApiClient.appBindings()); setEmailMsg(emailMsg, L("acctsec.bindOk"))
    } catch (e: Exception) { setEmailErr(emailErr, friendlyMessage(e)) }
}

/*
 * Click handler for email binding: it clears the old email message and error, then launches
 * linkEmail in the given scope with the entered email, code, password and bindings state.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.Bindings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BindEmailClick(private val scope: CoroutineScope, private val emailMsg: MutableState<String?>, private val emailErr: MutableState<String?>, private val bindEmail: MutableState<String>, private val bindEmailCode: MutableState<String>, private val bindPassword: MutableState<String>, private val bindings: MutableState<Bindings?>) :
    Function0<Unit> {
    override fun invoke() {
        // Both are cleared first so an earlier attempt's result is not shown beside the new one.
        emailMsg.value = null
        emailErr.value = null
        scope.launch { linkEmail(bindEmail, bindEmailCode, bindPassword, bindings, emailMsg, emailErr) }
    }
}

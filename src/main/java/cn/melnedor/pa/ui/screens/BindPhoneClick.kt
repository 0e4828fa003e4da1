/*
 * Links a phone number to the account when invoked. It clears the old message and error, then in a
 * coroutine sends the trimmed phone and code and reloads the bindings. Only after both calls
 * succeed does it set a success message; any exception becomes a friendly error string.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.Bindings
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BindPhoneClick(
    private val scope: CoroutineScope,
    private val phoneMsgState: MutableState<String?>,
    private val phoneErrState: MutableState<String?>,
    private val bindPhoneState: MutableState<String>,
    private val bindPhoneCodeState: MutableState<String>,
    private val bindingsState: MutableState<Bindings?>,
) : Function0<Unit> {
    
    override fun invoke() {
        
        // Clearing both first keeps a stale result from showing beside the new attempt's outcome.
        phoneMsgState.value = null
        phoneErrState.value = null
        scope.launch {
            try {
                ApiClient.appLinkPhone(
                    bindPhoneState.value.trim(),
                    bindPhoneCodeState.value.trim()
                )
                // Reload the bindings so the newly linked phone shows up.
                bindingsState.value = ApiClient.appBindings()
                phoneMsgState.value = L("acctsec.bindOk")
            } catch (e: Exception) {
                // If linking succeeds but the reload throws, the error is shown and no success
                // message is set.
                phoneErrState.value = friendlyMessage(e)
            }
        }
        
    }
}

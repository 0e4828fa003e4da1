/*
 * Click handler that runs unbindPhone through accountSecurityRun with the shared message, error
 * and bindings states; the unbind-success message is set once the request has succeeded.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.Bindings
import kotlinx.coroutines.CoroutineScope

internal class UnbindClick(private val scope: CoroutineScope, private val msg: MutableState<String?>, private val error: MutableState<String?>, private val bindings: MutableState<Bindings?>) : () -> Unit {
    override fun invoke() { accountSecurityRun(scope, msg, error, bindings, { unbindPhone(); setMsg(msg, L("acctsec.unbindOk")) }) }
}

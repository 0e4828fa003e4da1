/*
 * Composable text button for phone unbinding: its click runs UnbindClick over the caller's scope
 * and states, and UnbindLabel supplies the button's content.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.Bindings
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun UnbindButton(scope: CoroutineScope, msg: MutableState<String?>, error: MutableState<String?>, bindings: MutableState<Bindings?>) {
    // The handler only wraps the state holders it is given, so every click reads and writes the
    // caller's current states.
    TextButton(onClick = UnbindClick(scope, msg, error, bindings)) { UnbindLabel() }
}

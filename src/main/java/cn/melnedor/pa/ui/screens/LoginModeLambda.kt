/*
 * A no-argument callback that switches the auth screen to login mode and sends it back to the
 * email page.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginModeLambda(
    private val modeState: MutableState<AuthMode>,
    private val pageState: MutableState<AuthPage>,
) : () -> Unit {
    override fun invoke() {
        modeState.value = AuthMode.LOGIN
        pageState.value = AuthPage.EMAIL
    }
}

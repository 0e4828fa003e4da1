/*
 * A no-argument callback that switches the auth screen to register mode and sends it back to the
 * email page.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class RegisterModeLambda(
    private val modeState: MutableState<AuthMode>,
    private val pageState: MutableState<AuthPage>,
) : () -> Unit {
    override fun invoke() {
        modeState.value = AuthMode.REGISTER
        pageState.value = AuthPage.EMAIL
    }
}

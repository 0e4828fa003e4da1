/*
 * A no-argument callback that flips the secret flag each time it runs.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleSecretLambda(private val secretState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        secretState.value = !secretState.value
    }
}

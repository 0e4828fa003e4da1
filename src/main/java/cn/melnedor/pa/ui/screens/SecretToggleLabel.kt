/*
 * Draws the secret toggle's label inside a row, using the same flag that ToggleSecretLambda flips.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import cn.melnedor.pa.i18n.L

internal class SecretToggleLabel(private val secretState: MutableState<Boolean>) {
    @Composable
    fun invoke(scope: RowScope) {
        // Reading the flag here makes the label recompose when the flag changes; true shows the
        // hide text, false shows the show text.
        Text(if (secretState.value) L("common.hide") else L("common.show"))
    }
}

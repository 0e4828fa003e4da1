/*
 * Callback that stores every new text value in the shared renameText state.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class RenameTextChanged(
    private val renameText: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        renameText.value = text
    }
}

/*
 * Copies each new value from the tag text field into its shared state as the user types.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class NewTagTextUpdater(
    private val newTagText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        newTagText.value = it
    }
}

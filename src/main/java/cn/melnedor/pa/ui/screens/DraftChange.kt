/*
 * Stores each edited text into the shared draft state unchanged.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class DraftChange(
    private val draftState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        draftState.value = it
    }
}

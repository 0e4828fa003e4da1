/*
 * Replaces the whole draft with the fixed text q given at construction.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

private class MentionClickAction(
    private val q: String,
    private val draftState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        draftState.value = q
    }
}

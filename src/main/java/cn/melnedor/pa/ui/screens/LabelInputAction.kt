/*
 * Text-field callback that stores the typed label as-is; trimming happens when saving.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class LabelInputAction(private val label: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        label.value = it
    }
}

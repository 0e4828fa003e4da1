/*
 * Toggles one eval type id in the selected set, where on is its state before the click.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.EvalTypeOption

internal class EvalTypeToggleAction(
    private val on: Boolean,
    private val t: EvalTypeOption,
    private val selected: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // This builds a new set, e.g. {a} with on false for b gives {a, b}.
        selected.value = if (on) selected.value - t.id else selected.value + t.id
    }
}

/*
 * Maps an evaluation type name to display text through typeLabel, using the shared type list.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.network.EvalTypeOption

internal class TypeLabelTransform(
    private val evalTypes: MutableState<List<EvalTypeOption>>,
) : (String) -> CharSequence {
    override fun invoke(name: String): CharSequence = typeLabel(evalTypes, name)
}

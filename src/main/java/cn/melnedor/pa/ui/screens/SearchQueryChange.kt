/*
 * Adapts a String callback so each new value is stored into sq.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class SearchQueryChange(private val sq: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) { sq.value = v }
}

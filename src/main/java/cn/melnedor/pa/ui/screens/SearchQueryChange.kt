/*
 * Adapts a String callback so each new value is stored into searchQuery.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class SearchQueryChange(private val searchQuery: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) { searchQuery.value = v }
}

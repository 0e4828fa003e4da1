/*
 * Adapts a String callback so each edit is stored into newTodoDue.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class NewTodoDueChange(private val newTodoDue: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) { newTodoDue.value = v }
}

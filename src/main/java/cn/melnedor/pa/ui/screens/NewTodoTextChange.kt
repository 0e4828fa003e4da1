/*
 * Adapts a String callback so each edit is stored into newTodoText.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class NewTodoTextChange(private val newTodoText: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) { newTodoText.value = v }
}

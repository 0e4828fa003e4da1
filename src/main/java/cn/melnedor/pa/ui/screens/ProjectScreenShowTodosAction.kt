/*
 * A no-argument callback that only sets showTodos true and never clears it.
 */
package cn.melnedor.pa.ui.screens

internal class ProjectScreenShowTodosAction(
    private val showTodos: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTodos.value = true
    }
}

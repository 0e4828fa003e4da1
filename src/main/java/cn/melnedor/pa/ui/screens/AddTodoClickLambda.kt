package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.TodoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Adds the trimmed todo text with its due date, then clears both inputs and reloads the list,
// whether or not the request succeeded.
internal class AddTodoClickLambda(
    private val pid:        String,
    private val newTodoDue: MutableState<String>,
    private val newTodoText:MutableState<String>,
    private val scope:      CoroutineScope,
    private val todos:      MutableState<List<TodoItem>>,
) : () -> Unit {
    override fun invoke() {
        val text = newTodoText.value.trim()
        // Whitespace-only text sends nothing and keeps both inputs as they are.
        if (text.isEmpty()) return
        scope.launch {
            // Failures are swallowed here; a blank due date is still sent as an empty string.
            runCatching { ApiClient.addTodo(pid, text, newTodoDue.value.trim()) }
            newTodoText.value = "";  newTodoDue.value = ""
            reloadTodos(scope, pid, todos)
        }
    }
}

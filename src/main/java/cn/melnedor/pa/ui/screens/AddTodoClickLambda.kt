package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.TodoItem
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Adds the trimmed todo text with its due date, then clears both inputs and reloads the list; a
// failed request keeps both inputs and shows why in errorMsg.
internal class AddTodoClickLambda(
    private val pid:        String,
    private val newTodoDue: MutableState<String>,
    private val newTodoText:MutableState<String>,
    private val scope:      CoroutineScope,
    private val todos:      MutableState<List<TodoItem>>,
    private val errorMsg:   MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val text = newTodoText.value.trim()
        // Whitespace-only text sends nothing and keeps both inputs as they are.
        if (text.isEmpty()) return
        scope.launch {
            // A blank due date is still sent as an empty string.
            runCatching { ApiClient.addTodo(pid, text, newTodoDue.value.trim()) }
                .onFailure { errorMsg.value = it.friendlyMessage(); return@launch }
            newTodoText.value = "";  newTodoDue.value = ""
            reloadTodos(scope, pid, todos)
        }
    }
}

package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.TodoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TodoDeleteClick(
    private val scope: CoroutineScope,
    private val pid: String,
    private val t: TodoItem,
    private val todos: MutableState<List<TodoItem>>,
) : () -> Unit {
    override fun invoke() {
        // Errors from deleteTodo are swallowed; reloadTodos runs after the call returns or fails,
        // with the same scope, project id and list.
        scope.launch { runCatching { ApiClient.deleteTodo(pid, t.id) }; reloadTodos(scope, pid, todos) }
    }
}

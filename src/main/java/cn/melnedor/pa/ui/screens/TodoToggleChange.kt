package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.TodoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TodoToggleChange(
    private val scope: CoroutineScope,
    private val pid: String,
    private val t: TodoItem,
    private val todos: MutableState<List<TodoItem>>,
) : (Boolean) -> Unit {
    override fun invoke(done: Boolean) {
        // A failed toggle is swallowed by runCatching, and reloadTodos still runs in the same
        // coroutine once the call has finished.
        scope.launch { runCatching { ApiClient.toggleTodo(pid, t.id, done) }; reloadTodos(scope, pid, todos) }
    }
}

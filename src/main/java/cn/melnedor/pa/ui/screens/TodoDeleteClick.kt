package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.TodoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TodoDeleteClick(
    private val scope: CoroutineScope,
    private val selectedPetId: String,
    private val t: TodoItem,
    private val todos: MutableState<List<TodoItem>>,
) : () -> Unit {
    override fun invoke() {
        // Errors from deleteTodo are swallowed; reloadTodos runs after the call returns or fails,
        // with the same scope, pet id and list.
        scope.launch { runCatching { ApiClient.deleteTodo(selectedPetId, t.id) }; reloadTodos(scope, selectedPetId, todos) }
    }
}

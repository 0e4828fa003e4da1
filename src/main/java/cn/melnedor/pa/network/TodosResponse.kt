package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class TodosResponse(
    val todos: List<TodoItem> = emptyList()
)

package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class TodoResponse(val todo: TodoItem)

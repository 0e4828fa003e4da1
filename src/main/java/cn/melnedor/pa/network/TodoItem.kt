/*
 * Holds one to-do entry read from or written as JSON.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and text must be present; the snake_case keys map through SerialName.
 */
@Serializable
data class TodoItem(
    val id: String,
    val text: String,
    @SerialName("src_eval") val srcEval: String? = null,
    val done: Boolean = false,
    val created: String? = null,
    @SerialName("done_ts") val doneTs: String? = null,
    val due: String? = null,
    val reminded: Boolean? = null,
)

/*
 * Serializable body with a required pids list and an optional message.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class AdminRemindBody(
    val pids: List<String>,
    val message: String? = null
)

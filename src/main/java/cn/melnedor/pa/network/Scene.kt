/*
 * Serializable scene record where only id and label are required; snake_case keys map to camelCase
 * properties, and missing fields take their defaults.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Scene(
    val id: String,
    val label: String,
    @SerialName("is_base") val isBase: Boolean = false,
    val parent: String? = null,
    val stage: String = "early",
    val summary: String = "",
    @SerialName("knowledge_mode") val knowledgeMode: String = "prompt",
    val recommended: Boolean = false,
)

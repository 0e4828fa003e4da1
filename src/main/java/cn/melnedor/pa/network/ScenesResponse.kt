/*
 * Serializable scenes payload decoded from JSON.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing JSON keys fall back to empty defaults; baseScene reads the base_scene key.
 */
@Serializable
data class ScenesResponse(
    @SerialName("base_scene") val baseScene: String = "",
    val stages: List<String> = emptyList(),
    val scenes: List<Scene> = emptyList(),
)

/*
 * Models a usage report built from daily entries, per-purpose entries under the JSON key
 * by_purpose, and an overall total.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the JSON fall back to these defaults, such as a 30-day window.
 */
@Serializable
data class LlmUsageResponse(
    val days: Int = 30,
    val daily: List<LlmUsageDaily> = emptyList(),
    @SerialName("by_purpose") val byPurpose: List<LlmUsagePurpose> = emptyList(),
    val total: LlmUsageBucket = LlmUsageBucket(),
)

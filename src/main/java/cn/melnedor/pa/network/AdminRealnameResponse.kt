/*
 * Decoded reply carrying real-name applications and a pending count.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode as an empty list and zero.
 */
@Serializable
data class AdminRealnameResponse(
    val applications: List<RealnameApplication> = emptyList(),
    @SerialName("pending_count") val pendingCount: Int = 0
)

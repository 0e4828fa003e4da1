/*
 * Decodes a list of QuotaApplication entries and a count read from the key pending_count.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing fields decode as an empty list and zero.
 */
@Serializable
data class AdminQuotaListResponse(
    val applications: List<QuotaApplication> = emptyList(),
    @SerialName("pending_count") val pendingCount: Int = 0
)

/*
 * Decodes a pending total plus its per-board items read from by_board.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode as zero and an empty list.
 */
@Serializable
data class PendingResponse(
    val total: Int = 0,
    @SerialName("by_board") val byBoard: List<PendingItem> = emptyList(),
)

/*
 * Decoded backlog reply; missing JSON fields fall back to false and an empty item list.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackBacklogResponse(
    val ok: Boolean = false,
    val items: List<FeedbackBacklogItem> = emptyList()
)

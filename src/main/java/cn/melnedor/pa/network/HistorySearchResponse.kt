/*
 * Serializable wrapper holding the hits of a history search.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/**
 * A missing hits field decodes to an empty list.
 */
@Serializable
data class HistorySearchResponse(
    val hits: List<HistorySearchHit> = emptyList(),
)

/*
 * Decoded batch of polled history events; a missing events key gives an empty list.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class EventsResponse(
    val events: List<HistoryRaw> = emptyList(),
)

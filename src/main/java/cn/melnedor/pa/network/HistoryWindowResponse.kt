/*
 * Serializable page of history records, with a total count, from/to bounds and an items list that
 * defaults to empty.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class HistoryWindowResponse(
    val total: Int,
    val from: Int,
    val to: Int,
    val items: List<HistoryRaw> = emptyList()
)

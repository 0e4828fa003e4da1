/*
 * Serializable stats reply; absent total or rows decode as zero and empty list.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class FbStatsResponse(val total: Int = 0, val rows: List<FbStatRow> = emptyList())

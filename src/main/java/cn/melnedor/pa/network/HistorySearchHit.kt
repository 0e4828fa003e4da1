package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/** 历史搜索命中。 */
@Serializable
data class HistorySearchHit(
    val i: Int,
    val role: String,
    val type: String? = null,
    val ts: String? = null,
    val from: String? = null,
    val snippet: String,
    val content: String,
)

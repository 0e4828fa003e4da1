package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 后端单条历史原始（线上字段 role/content/type/ts/from）。 */
@Serializable
data class HistoryRaw(
    val role: String? = null,
    val content: String? = null,
    val type: String? = null,
    val ts: String? = null,
    @SerialName("from") val sender: String? = null,
)

package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 导师收件箱列表项。
 *
 * 列表项 = 一个项目 + 轻量摘要（未读/待批标 + 消息数 + 最近消息预览 + 时间）。
 */
@Serializable
data class MentorInboxItem(
    val project: Project,
    val owner: String? = null,
    val pending: Boolean = false,
    @SerialName("msg_count") val msgCount: Int = 0,
    @SerialName("last_ts") val lastTs: String? = null,
    @SerialName("last_from") val lastFrom: String? = null,
    val snippet: String? = null,
)

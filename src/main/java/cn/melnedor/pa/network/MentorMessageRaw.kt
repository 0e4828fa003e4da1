package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/** 消息的原始 JSON 形态。 */
@Serializable
data class MentorMessageRaw(
    val ts: String? = null,
    val from: String? = null,
    val role: String? = null,
    val content: String? = null,
    val attachments: List<MentorAttachment>? = null,
)

package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/**
 * 员工提交任务回复
 */
@Serializable
data class MentorReplyBody(
    val content: String,
    val attachments: List<Map<String, String>> = emptyList(),
)

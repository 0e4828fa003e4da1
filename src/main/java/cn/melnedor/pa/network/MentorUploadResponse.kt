package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/**
 * 后端文件上传响应
 */
@Serializable
data class MentorUploadResponse(
    val rec: MentorAttachment,
)

package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/**
 * 创建项目的响应包络: {status, project}。
 */
@Serializable
data class ProjectCreateResponse(
    val status: String? = null,
    val project: Project? = null,
)

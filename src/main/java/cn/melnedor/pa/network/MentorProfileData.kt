package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 导师档案数据结构
 */
@Serializable
data class MentorProfileData(
    @SerialName("public")
    val isPublic: Boolean = false,
    val tags: List<String> = emptyList(),
    val bio: String = ""
)

package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/**
 * 导师档案接口响应封装
 */
@Serializable
data class MentorProfileResponse(
    val profile: MentorProfileData = MentorProfileData()
)

package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/** 用户分层信息。 */
@Serializable
data class UserClassInfo(
    val id: String,
    val label: String,
    /** 该分层适用的场景 id 列表 */
    val scenes: List<String> = emptyList(),
    val members: Int = 0,
)

package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/** 创建/更新一个 UserClass。 */
@Serializable
data class UserClassUpsertBody(
    val id: String,
    val label: String,
    val scenes: List<String>,
)

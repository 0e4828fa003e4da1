package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/** 活动流中的一项。 */
@Serializable
data class ActivityItem(
    val ts: String,
    val kind: String,
    val text: String,
)

package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/** 评估反馈 */
@Serializable
data class EvalFeedback(
    val useful: Boolean,
    val comment: String? = null,
    val ts: String? = null,
)

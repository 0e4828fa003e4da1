package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/**
 * 评估分享响应.
 */
@Serializable
data class EvalShareResponse(
    val token: String? = null,
    val url: String,
)

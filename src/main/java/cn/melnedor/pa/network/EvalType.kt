package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/** 评估类型 */
@Serializable
data class EvalType(
    val id: String,
    val label: String,
)

package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/** 绑定信息的响应形状 */
@Serializable
data class BindingsResponse(
    val ok: Boolean? = null,
    val bindings: Bindings? = null,
)

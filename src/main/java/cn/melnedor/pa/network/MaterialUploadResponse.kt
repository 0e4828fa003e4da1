package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 素材上传的返回结果。
 */
@Serializable
data class MaterialUploadResponse(
    val status: String? = null,
    val errors: List<String> = emptyList(),
    @SerialName("auto_evaluate") val autoEvaluate: Boolean = false,
    @SerialName("eval_types") val evalTypes: List<EvalType> = emptyList(),
)

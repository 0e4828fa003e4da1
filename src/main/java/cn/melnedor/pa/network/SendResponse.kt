/*
 * Holds a decoded JSON reply in which any field may be absent.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let missing keys decode, and the "suggest_evaluate" key fills suggestEvaluate.
 */
@Serializable
data class SendResponse(
    val status: String? = null,
    val intent: String? = null,
    val response: String? = null,
    val error: String? = null,
    @SerialName("suggest_evaluate") val suggestEvaluate: Boolean? = null,
)

/*
 * JSON model of one type option: id and label are required, and a missing origin_scene key leaves
 * originScene null.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EvalTypeOption(
    val id: String,
    val label: String,
    @SerialName("origin_scene") val originScene: String? = null
)

package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 按日汇总的 LLM 调用用量。 */
@Serializable
data class LlmUsageDaily(
    val date: String,
    val calls: Int = 0,
    @SerialName("in") val inTokens: Int = 0,
    @SerialName("out") val outTokens: Int = 0,
)

/*
 * Serializable counters for calls and input and output tokens.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LlmUsageBucket(val calls: Int = 0, @SerialName("in") val inTokens: Int = 0, @SerialName("out") val outTokens: Int = 0)

/*
 * Carries evaluation and chat limits, remaining counts and a pro flag, decoded from snake_case
 * JSON keys.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/**
 * All fields default to null, so absent keys still decode.
 */
@Serializable
data class PAQuota(
    @kotlinx.serialization.SerialName("eval_limit") val evalLimit: Int? = null,
    @kotlinx.serialization.SerialName("eval_remaining") val evalRemaining: Int? = null,
    @kotlinx.serialization.SerialName("chat_limit") val chatLimit: Int? = null,
    @kotlinx.serialization.SerialName("chat_remaining") val chatRemaining: Int? = null,
    val pro: Boolean? = null
)

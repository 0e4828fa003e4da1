/*
 * Serializable message body for sending.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/**
 * Only message is required; the other fields default to null.
 */
@Serializable
data class SendBody(
    val message: String,
    val mentions: List<String>? = null,
    val scene: String? = null,
    val regenerate: String? = null,
)

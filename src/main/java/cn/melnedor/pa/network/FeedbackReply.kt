/*
 * Models one feedback reply decoded from JSON, mapping the by_name and created_at keys.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys that are absent still decode.
 */
@Serializable
data class FeedbackReply(
    val by: String? = null,
    @SerialName("by_name") val byName: String? = null,
    val message: String? = null,
    @SerialName("created_at") val createdAt: Long? = null,
)

/*
 * Request body carrying one required message string, serialized to JSON.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackReplyBody(val message: String)

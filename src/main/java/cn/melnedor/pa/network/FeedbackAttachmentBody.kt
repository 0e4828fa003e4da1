/*
 * Holds an attachment's name and data as a serializable request body.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackAttachmentBody(
    val name: String,
    val data: String,
)

/*
 * Request body for submitting feedback; attachments default to empty, so callers may omit them.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackSubmitBody(
    val category: String,
    val message: String,
    val attachments: List<FeedbackAttachmentBody> = emptyList(),
)

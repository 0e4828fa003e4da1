/*
 * Describes a feedback ticket, with its attachments and replies, as a data class that
 * kotlinx.serialization can decode and encode.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case keys such as created_at to the camelCase properties. Every property
 * has a default, so a missing key gives an empty id, a null or an empty list instead of a decoding
 * error.
 */
@Serializable
data class FeedbackTicket(
    val id: String = "",
    @SerialName("from_email") val fromEmail: String? = null,
    @SerialName("from_name") val fromName: String? = null,
    val category: String? = null,
    val message: String? = null,
    val attachments: List<FeedbackAttachment> = emptyList(),
    val status: String? = null,
    @SerialName("created_at") val createdAt: Long? = null,
    val replies: List<FeedbackReply> = emptyList(),
    // AI analysis fields
    @SerialName("ai_reply") val aiReply: String? = null,
    @SerialName("ai_plan") val aiPlan: String? = null,
    @SerialName("ai_category") val aiCategory: String? = null,
    @SerialName("ai_priority") val aiPriority: String? = null,
    @SerialName("ai_status") val aiStatus: String? = null,
    @SerialName("ai_reviewed_by") val aiReviewedBy: String? = null,
)

package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A feedback backlog entry along with its AI review fields, if present. */
@Serializable
data class FeedbackBacklogItem(
    val id: String = "",
    @SerialName("from_email") val fromEmail: String? = null,
    @SerialName("from_name") val fromName: String? = null,
    val message: String? = null,
    val category: String? = null,
    @SerialName("ai_category") val aiCategory: String? = null,
    @SerialName("ai_priority") val aiPriority: String? = null,
    @SerialName("ai_reply") val aiReply: String? = null,
    @SerialName("ai_plan") val aiPlan: String? = null,
    @SerialName("created_at") val createdAt: Long? = null,
    @SerialName("ai_reviewed_by") val aiReviewedBy: String? = null,
)

/*
 * Holds one quota application record read from or written to JSON with kotlinx.serialization: the
 * applicant, the limits in force when applying, the review outcome and the limits granted.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a missing key decodes to null. SerialName
 * maps the snake_case JSON keys, and the key "package" becomes pack because package is a Kotlin
 * keyword.
 */
@Serializable
data class QuotaApplication(
    val id: String? = null,

    val email: String? = null,

    @SerialName("applied_at")
    val appliedAt: Long? = null,

    @SerialName("eval_limit_at_apply")
    val evalLimitAtApply: Int? = null,

    @SerialName("chat_limit_at_apply")
    val chatLimitAtApply: Int? = null,

    val status: String? = null,
    val reason: String? = null,

    @SerialName("reviewed_at")
    val reviewedAt: Long? = null,

    val reviewer: String? = null,

    @SerialName("granted_eval_limit")
    val grantedEvalLimit: Int? = null,

    @SerialName("granted_chat_limit")
    val grantedChatLimit: Int? = null,

    @SerialName("quota_type")
    val quotaType: String? = null,

    @SerialName("package")
    val pack: String? = null,

    val note: String? = null,
    val name: String? = null
)

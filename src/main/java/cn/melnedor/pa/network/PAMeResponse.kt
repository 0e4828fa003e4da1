/*
 * Decoded current-user response whose fields all default to null when their keys are missing, with
 * getters that read role, guide and quota flags from the nested user and fall back to fixed
 * values.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PAMeResponse(
    val user: PAMeUser? = null,
    @SerialName("quota_exhausted") val topQuotaExhausted: Boolean? = null,
    val quota: PAQuota? = null,
    @SerialName("quota_type") val quotaType: String? = null,
) {
    val isBoardAdmin: Boolean get() = user?.isBoardAdmin ?: false
    val isStaff: Boolean get() = user?.isStaff ?: false
    /**
     * Without a user, the guide counts as done rather than pending.
     */
    val guideDone: Boolean get() = user?.guideDone ?: true
    // The top-level flag takes precedence over the user's own flag.
    val quotaExhausted: Boolean get() = topQuotaExhausted ?: user?.quotaExhausted ?: false
}

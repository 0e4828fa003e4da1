/*
 * Serializable user record in which only email is required and every other field defaults to null
 * when absent; the derived checks grant access through the admin role or an active board status.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class User(
    val email: String,
    val name: String? = null,
    val phone: String? = null,
    @SerialName("global_role") val globalRole: String? = null,
    val boards: Map<String, BoardStatus>? = null,
    val quota: UserQuota? = null,
    val pro: Boolean? = null,
    @SerialName("id_verified") val idVerified: Boolean? = null
) {
    /**
     * The admin role grants access even without an "advisor" board, while null boards or a missing
     * entry yield false.
     */
    val hasProjectAdvisor: Boolean
        get() = globalRole == "admin" || boards?.get("advisor")?.status == "active"

    val hasEvaluate: Boolean
        get() = globalRole == "admin" || boards?.get("evaluate")?.status == "active"

    fun isAdmin(): Boolean = globalRole == "admin"

    /**
     * A null pro flag counts as not pro.
     */
    fun isPro(): Boolean = pro ?: false
}

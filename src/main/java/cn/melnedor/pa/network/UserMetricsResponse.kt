/*
 * Holds a user's profile and activity metrics as decoded from a snake_case JSON response.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode a payload that leaves keys
 * out.
 */
@Serializable
data class UserMetricsResponse(
    val email: String = "",
    val name: String = "",
    @SerialName("user_class") val userClass: String = "",
    @SerialName("is_test") val isTest: Boolean = false,
    @SerialName("registered_at") val registeredAt: String = "",
    @SerialName("last_login") val lastLogin: String = "",
    @SerialName("id_verified") val idVerified: Boolean = false,
    val metrics: Map<String, Int>? = null,
    @SerialName("last_active") val lastActive: String = "",
) {
    /**
     * A getter with no backing field is not serialized; it returns lastActive unchanged.
     */
    val lastActiveText: String
        get() = lastActive
}

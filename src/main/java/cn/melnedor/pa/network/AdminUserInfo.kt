/*
 * Holds one user's details decoded from JSON; only email is required, and any other missing key
 * becomes null.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName annotations map the snake_case JSON keys to these properties.
 */
@Serializable
data class AdminUserInfo(
    val email: String,
    val name: String? = null,
    @SerialName("user_class")
    val userClass: String? = null,
    val created: String? = null,
    @SerialName("last_login")
    val lastLogin: String? = null,
    val phone: String? = null,
    @SerialName("is_test")
    val isTest: Boolean? = null,
)

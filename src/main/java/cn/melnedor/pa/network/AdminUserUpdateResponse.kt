/*
 * Decodes a user-update reply whose only field is an optional status string.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class AdminUserUpdateResponse(
    val status: String? = null,
)

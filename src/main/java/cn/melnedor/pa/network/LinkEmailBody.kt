/*
 * Serializable request body carrying an email, its verification code and an optional password.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class LinkEmailBody(
    val email: String,
    val code: String,
    val password: String? = null,
)

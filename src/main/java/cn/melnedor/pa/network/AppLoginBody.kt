/*
 * Serializable login body with an email, a password and an optional invite, which defaults to
 * null.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class AppLoginBody(
    val email: String,
    val password: String,
    val invite: String? = null,
)

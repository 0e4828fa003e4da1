/*
 * Serializable login body: phone and code are required, while invite is optional and defaults to
 * null.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class AppPhoneLoginBody(
    val phone: String,
    val code: String,
    val invite: String? = null,
)

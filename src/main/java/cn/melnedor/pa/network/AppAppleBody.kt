/*
 * Serializable request body where only identityToken is required; email, name and invite default
 * to null when absent.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class AppAppleBody(
    val identityToken: String,
    val email: String? = null,
    val name: String? = null,
    val invite: String? = null,
)

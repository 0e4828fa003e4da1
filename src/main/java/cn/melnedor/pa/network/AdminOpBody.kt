/*
 * Serializable body of email, pid, action and an optional name.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class AdminOpBody(
    val email: String,
    val pid: String,
    val action: String,
    val name: String? = null
)

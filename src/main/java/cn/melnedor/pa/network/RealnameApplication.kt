/*
 * Serializable real-name application; defaults let decoding tolerate missing keys, with status
 * starting as pending.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class RealnameApplication(
    val id: String = "",
    val email: String = "",
    val name: String = "",
    val reason: String? = null,
    val status: String = "pending",
    val note: String? = null
)

/*
 * Holds one application record decoded by kotlinx.serialization, with snake_case JSON keys mapped
 * onto camelCase properties.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only email and name are required; missing optional keys become null, or false for idVerified.
 */
@Serializable
data class ApplicationItem(
    val email: String,
    val name: String,
    val role: String? = null,
    @SerialName("applied_at") val appliedAt: Long? = null,
    val remark: String? = null,
    @SerialName("id_verified") val idVerified: Boolean = false
)

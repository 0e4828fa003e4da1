/*
 * Serializable reply holding a status and user classes; missing fields default to null and empty.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class UserClassesResponse(
    val status: String? = null,
    val classes: List<UserClassInfo> = emptyList(),
)

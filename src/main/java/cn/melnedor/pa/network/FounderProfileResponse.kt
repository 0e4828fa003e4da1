/*
 * Serializable founder profile payload; a missing text decodes as empty, a missing ts as null.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class FounderProfileResponse(
    val text: String = "",
    val ts: String? = null,
)

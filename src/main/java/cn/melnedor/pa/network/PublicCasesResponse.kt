/*
 * Wraps case records; a missing cases field decodes as an empty list.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class PublicCasesResponse(
    val cases: List<PublicCase> = emptyList(),
)

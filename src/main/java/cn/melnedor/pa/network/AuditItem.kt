/*
 * Holds one serializable audit entry; any field missing from the input decodes to null.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class AuditItem(
    val ts: String? = null,
    val actor: String? = null,
    val action: String? = null,
    val detail: String? = null,
)

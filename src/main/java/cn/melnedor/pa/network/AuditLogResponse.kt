/*
 * Wraps the audit entries; if items is missing, it decodes to an empty list.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class AuditLogResponse(
    val items: List<AuditItem> = emptyList(),
)

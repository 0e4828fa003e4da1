/*
 * Wraps service requests; a missing services key decodes as an empty list.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class ServicesResponse(
    val services: List<ServiceRequest> = emptyList(),
)

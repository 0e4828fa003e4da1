/*
 * Wraps the list of application records decoded from a JSON response.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/**
 * A missing items key decodes to an empty list instead of failing.
 */
@Serializable
data class ApplicationsResponse(
    val items: List<ApplicationItem> = emptyList()
)

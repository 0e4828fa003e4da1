/*
 * Decoded ticket-list reply; tickets default to an empty list, and isSite stays null when is_site
 * is absent.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FeedbackListResponse(
    val tickets: List<FeedbackTicket> = emptyList(),
    @SerialName("is_site") val isSite: Boolean? = null
)

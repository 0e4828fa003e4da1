/*
 * Feedback submission reply; null defaults let decoding succeed when ok or ticket is absent.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackSubmitResponse(
    val ok: Boolean? = null,
    val ticket: FeedbackTicket? = null,
)

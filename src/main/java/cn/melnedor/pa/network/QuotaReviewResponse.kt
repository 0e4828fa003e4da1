/*
 * Serializable reply to a quota review whose ok and msg fields decode as null when absent.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class QuotaReviewResponse(val ok: Boolean? = null, val msg: String? = null)

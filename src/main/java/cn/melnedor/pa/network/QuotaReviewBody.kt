/*
 * Request body for an admin decision on a quota application; a null note is left out.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class QuotaReviewBody(
    val id: String,
    val action: String,
    val note: String? = null,
)

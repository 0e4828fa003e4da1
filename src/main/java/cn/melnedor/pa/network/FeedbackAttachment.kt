/*
 * Serializable attachment name and stored value; either may be absent, decoding null.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackAttachment(val name: String? = null, val stored: String? = null)

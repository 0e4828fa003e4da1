/*
 * Serializable attachment record.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON key "id" fills aid; other fields default to null when absent.
 */
@Serializable
data class MentorAttachment(
    @SerialName("id") val aid: String,
    val name: String? = null,
    val size: Int? = null,
    val added: String? = null,
)

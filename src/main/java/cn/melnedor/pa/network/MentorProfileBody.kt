/*
 * Serializable mentor profile payload; isPublic maps to the key "public", and all three fields are
 * required when decoding, since none has a default.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class MentorProfileBody(
    val tags: List<String>,
    val bio: String,
    @SerialName("public") val isPublic: Boolean,
)

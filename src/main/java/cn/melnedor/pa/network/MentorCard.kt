/*
 * Serializable mentor profile record.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/**
 * Only email is required; missing fields decode empty.
 */
@Serializable
data class MentorCard(
    val email: String,
    val name: String = "",
    val tags: List<String> = emptyList(),
    val bio: String = "",
)

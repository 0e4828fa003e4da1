/*
 * Wraps the mentor cards decoded from a discovery response.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/**
 * A missing mentors key decodes to an empty list, not null.
 */
@Serializable
data class MentorDiscoverResponse(
    val mentors: List<MentorCard> = emptyList()
)

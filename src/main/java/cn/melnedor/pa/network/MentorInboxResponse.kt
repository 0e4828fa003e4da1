/*
 * Decodes an inbox reply; an absent items field becomes an empty list.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class MentorInboxResponse(val items: List<MentorInboxItem> = emptyList())

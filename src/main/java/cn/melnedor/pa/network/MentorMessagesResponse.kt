/*
 * Holds decoded mentor messages; an absent messages field decodes as an empty list.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable data class MentorMessagesResponse(val messages: List<MentorMessageRaw> = emptyList())

/*
 * Holds a serializable list of mentionables, which is empty when the field is missing.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class MentionablesResponse(
    val mentionables: List<Mentionable> = emptyList(),
)

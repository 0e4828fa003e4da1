/*
 * Serializable pinned message holding its text.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/**
 * i and text are required, while ts decodes as null when absent.
 */
@Serializable
data class PinnedMessage(
    val i: Int,
    val text: String,
    val ts: String? = null,
)

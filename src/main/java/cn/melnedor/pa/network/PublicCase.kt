/*
 * Serializable case record: title is required, and any other absent field decodes as null.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class PublicCase(
    val title: String,
    val scene: String? = null,
    val ts: String? = null,
    val score: Double? = null,
    val level: String? = null,
    val conclusion: String? = null,
)

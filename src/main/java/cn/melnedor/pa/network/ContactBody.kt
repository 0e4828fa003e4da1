/*
 * Serializable body pairing target with question; withContext is sent as with_context and defaults
 * to true.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactBody(
    val target: String,
    val question: String,
    @SerialName("with_context") val withContext: Boolean = true,
)

/*
 * Serializable request body that carries only a phone number.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class AppPhoneSendBody(
    val phone: String,
)

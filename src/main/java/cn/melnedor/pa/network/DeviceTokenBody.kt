/*
 * Serializable payload carrying a token string and its platform string.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenBody(val token: String, val platform: String)

/*
 * Deserializes a response body that must contain one required user object.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(val user: User)

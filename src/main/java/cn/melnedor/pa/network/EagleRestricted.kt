/*
 * Serializable owner record: missing owner fields decode as empty strings, missing stats as null,
 * and serial name owner_name fills ownerName.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EagleRestricted(
    val owner: String = "",
    @SerialName("owner_name") val ownerName: String = "",
    val stats: Map<String, Int>? = null,
)

/*
 * Serializable payload pairing a name with an ID number, sent under the key id_number.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RealnameBody(
    val name: String,
    @SerialName("id_number") val idNumber: String,
)

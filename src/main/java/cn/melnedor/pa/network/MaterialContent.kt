/*
 * Holds one material's id, name, character count, base flag and text; name is read from the JSON
 * key fname, and missing keys become empty or zero.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MaterialContent(
    val id: String = "",
    @SerialName("fname") val name: String = "",
    val chars: Int = 0,
    val added: String = "",
    val base: Boolean = false,
    val text: String = "",
)

/*
 * Decodes one trash entry from JSON; missing chars or deleted_ts keys become null.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrashItem(
    val id: String,
    @SerialName("fname") val name: String,
    val chars: Int? = null,
    @SerialName("deleted_ts") val deletedTs: String? = null
)

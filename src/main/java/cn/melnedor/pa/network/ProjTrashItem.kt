/*
 * Decodes one deleted project in the project recycle bin; missing name or deleted_ts keys become
 * null.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProjTrashItem(
    val id: String,
    val name: String? = null,
    @SerialName("deleted_ts") val deletedTs: String? = null
)

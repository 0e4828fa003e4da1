/*
 * Decodes the project recycle bin listing from JSON; a missing items key gives an empty list.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class ProjTrashResponse(
    val items: List<ProjTrashItem> = emptyList()
)

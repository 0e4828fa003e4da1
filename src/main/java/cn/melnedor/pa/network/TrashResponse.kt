/*
 * Decodes a trash listing from JSON; a missing items key gives an empty list.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class TrashResponse(
    val items: List<TrashItem> = emptyList()
)

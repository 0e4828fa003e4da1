/*
 * Serializable board, name and count; with no defaults, all three keys are required.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class PendingItem(
    val board: String,
    val name: String,
    val count: Int
)

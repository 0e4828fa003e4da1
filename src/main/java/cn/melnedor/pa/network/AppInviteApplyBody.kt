/*
 * Serializable request body that carries a single invite value.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class AppInviteApplyBody(
    val invite: String,
)

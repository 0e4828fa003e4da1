/*
 * Serializable mentionable entry whose email, name and kind must all be present.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class Mentionable(
    val email: String,
    val name: String,
    val kind: String,
)

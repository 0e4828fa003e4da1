/*
 * Holds a serializable mentor with a required email and an optional status that defaults to null.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class Mentor(
    val email: String,
    val status: String? = null,
)

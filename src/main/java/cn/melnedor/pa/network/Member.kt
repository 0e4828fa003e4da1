/*
 * Serializable member record keyed by email; other fields default to null when absent.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class Member(
    val email: String,
    val status: String? = null,
    val name: String? = null,
    val readonly: Boolean? = null,
)

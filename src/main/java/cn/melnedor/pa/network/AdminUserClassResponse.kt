/*
 * Decoded reply holding one status string, left null when the key is absent.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class AdminUserClassResponse(val status: String? = null)

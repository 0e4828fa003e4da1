/*
 * Serializable holder for one optional status string, null when the field is absent.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class BoardStatus(val status: String? = null)

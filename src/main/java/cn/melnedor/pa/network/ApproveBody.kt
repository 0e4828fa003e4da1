/*
 * Serializable body pairing a board and email with an action string.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class ApproveBody(val board: String, val email: String, val action: String)

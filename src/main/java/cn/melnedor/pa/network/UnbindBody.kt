/*
 * Serializable request body that carries only the method string for an unbind call.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class UnbindBody(val method: String)

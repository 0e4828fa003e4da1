/*
 * Serializable body holding a single board string, encoded through kotlinx.serialization.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class ApplyBody(val board: String)

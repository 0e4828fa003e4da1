/*
 * Wraps one application; a missing or null application key decodes to null.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class RealnameApplicationResponse(
    val application: RealnameApplication? = null
)

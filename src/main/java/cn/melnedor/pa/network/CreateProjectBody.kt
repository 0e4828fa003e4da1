/*
 * Serializable body carrying a required name, with stage defaulting to empty and kind to "coach".
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class CreateProjectBody(
    val name: String,
    val stage: String = "",
    val kind: String = "coach",
)

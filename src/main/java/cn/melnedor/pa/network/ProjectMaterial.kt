package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A project's material (取材库) record. Backend snake_case field names
 * (`id|fname|chars|added|base|has_raw|raw_size|mime`) are mapped explicitly
 * with `@SerialName`.
 */
@Serializable
data class ProjectMaterial(
    val id: String,
    @SerialName("fname") val name: String,
    val chars: Int? = null,
    val added: String? = null,
    val base: Boolean? = null,
    @SerialName("has_raw") val hasRaw: Boolean? = null,
    @SerialName("raw_size") val rawSize: Int? = null,
    val mime: String? = null,
)

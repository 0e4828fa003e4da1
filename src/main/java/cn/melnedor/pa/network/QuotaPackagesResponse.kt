/*
 * Holds the server's list of quota packages, defaulting missing fields to false and empty.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class QuotaPackagesResponse(
    val ok: Boolean = false,
    val packages: List<QuotaPackage> = emptyList(),
)

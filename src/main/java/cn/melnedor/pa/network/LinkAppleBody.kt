/*
 * Serializable body that carries a single identityToken string.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class LinkAppleBody(
    val identityToken: String
)

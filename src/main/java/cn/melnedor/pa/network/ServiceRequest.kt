/*
 * Models one service request for kotlinx.serialization; only id must be present, and other fields
 * decode as null when missing.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class ServiceRequest(
    val id:       String,
    val ts:       String? = null,
    val email:    String? = null,
    val pid:      String? = null,
    val owner:    String? = null,
    val project:  String? = null,
    val question: String? = null,
    val status:   String? = null,
)

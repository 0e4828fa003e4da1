/*
 * Carries the fields of a registration request, serialized by kotlinx.serialization.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only email, emailCode and password are required; any other field left out defaults to null.
 */
@Serializable
data class AppRegisterBody(
    val name: String? = null,
    @SerialName("id_number") val idNumber: String? = null,
    val email: String,
    @SerialName("email_code") val emailCode: String,
    val password: String,
    val phone: String? = null,
    val invite: String? = null,
)

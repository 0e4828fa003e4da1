/*
 * Models a JSON authentication reply. Every field defaults to null, so any key may be missing when
 * it is decoded.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppAuthResponse(
    val ok: Boolean? = null,
    val token: String? = null,
    val user: User? = null,
    @SerialName("need_realname") val needRealname: Boolean? = null,
    @SerialName("dev_code") val devCode: String? = null,
    val msg: String? = null,
)

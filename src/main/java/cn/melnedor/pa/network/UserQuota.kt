/*
 * Holds a user's eval and chat limits and pro flag; keys missing from the payload decode as null.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserQuota(
    @SerialName("eval_limit")
    val evalLimit: Int? = null,
    @SerialName("chat_limit")
    val chatLimit: Int? = null,
    val pro: Boolean? = null,
)

/*
 * Holds user flags decoded from JSON by kotlinx.serialization, mapping snake_case keys to nullable
 * Booleans.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so an absent key decodes without error, and callers must treat null
 * apart from false.
 */
@Serializable
data class PAMeUser(
    @SerialName("is_board_admin") val isBoardAdmin: Boolean? = null,
    @SerialName("is_staff") val isStaff: Boolean? = null,
    @SerialName("quota_exhausted") val quotaExhausted: Boolean? = null,
    @SerialName("guide_done") val guideDone: Boolean? = null,
    @SerialName("role_admin") val roleAdmin: Boolean? = null,
    @SerialName("role_board_admin") val roleBoardAdmin: Boolean? = null
)

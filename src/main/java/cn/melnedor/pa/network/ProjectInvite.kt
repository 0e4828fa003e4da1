/*
 * A kotlinx.serialization model of a project invite whose fields all default to null when absent.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serialized key invite_status fills inviteStatus, which is kept apart from status.
 */
@Serializable
data class ProjectInvite(
    val status: String? = null,
    @SerialName("invite_status")
    val inviteStatus: String? = null,
    val role: String? = null,
    val name: String? = null,
    val owner: String? = null
)

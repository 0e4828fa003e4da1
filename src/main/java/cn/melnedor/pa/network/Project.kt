/*
 * Holds one project as decoded with kotlinx.serialization: its identity, ownership, members,
 * counters, metrics and settings in one flat record. Only id and name must be present; every other
 * property defaults to null, so a payload that leaves a key out still decodes and callers must
 * treat null as absent.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case keys to these properties. name and status are var and can be changed
 * in place after decoding, while the others need copy.
 */
@Serializable
data class Project(
    val id: String,
    val owner: String? = null,
    var name: String,
    val track: String? = null,
    @SerialName("stage") val stage: String? = null,
    @SerialName("last_scene") val lastScene: String? = null,
    var status: String? = null,
    val created: String? = null,
    val updated: String? = null,
    val materials: List<ProjectMaterial>? = null,
    @SerialName("total_chars") val totalChars: Int? = null,
    @SerialName("msg_count") val msgCount: Int? = null,
    @SerialName("eval_count") val evalCount: Int? = null,
    @SerialName("owner_name") val ownerName: String? = null,
    @SerialName("owner_registered") val ownerRegistered: String? = null,
    val members: List<Member>? = null,
    val mentors: List<Mentor>? = null,
    @SerialName("my_roles") val myRoles: List<String>? = null,
    @SerialName("invite_status") val inviteStatus: String? = null,
    @SerialName("invite_role") val inviteRole: String? = null,
    @SerialName("needs_bp") val needsBp: Boolean? = null,
    val pinned: PinnedMessage? = null,
    val metrics: Map<String, MetricEntry>? = null,
    val tags: List<String>? = null,
    val kind: String? = null,
    @SerialName("service_status") val serviceStatus: String? = null,
    @SerialName("owner_is_test") val ownerIsTest: Boolean? = null,
    @SerialName("proactive_freq") val proactiveFreq: String? = null,
)

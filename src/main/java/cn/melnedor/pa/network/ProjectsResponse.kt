/*
 * Holds a kotlinx.serialization model for a response that lists projects and eval types along with
 * fields for project limits.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the JSON decode to an empty list or null instead
 * of failing.
 */
@Serializable
data class ProjectsResponse(
    val projects: List<Project> = emptyList(),
    @SerialName("max_projects") val maxProjects: Int? = null,
    @SerialName("owned_active_count") val ownedActiveCount: Int? = null,
    @SerialName("can_create") val canCreate: Boolean? = null,
    @SerialName("eval_types") val evalTypes: List<EvalType> = emptyList(),
)

/*
 * Wraps the activity feed; a missing feed field decodes as empty.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class ActivityResponse(val feed: List<ActivityItem> = emptyList())

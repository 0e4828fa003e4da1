/*
 * Decoded notification list and unread count; missing keys give an empty list and zero.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class NotificationsResponse(
    val items: List<AppNotification> = emptyList(),
    val unread: Int = 0,
)

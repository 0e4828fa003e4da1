/*
 * One in-app notification (bell list): its kind, the project it concerns, who sent it, a preview
 * and whether it has been read. Every key except id may be absent.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppNotification(
    val id: String,
    val type: String? = null,
    val pid: String? = null,
    // 邀请通知中的角色（mentor / member）
    val role: String? = null,
    // 项目名称
    val project: String? = null,
    @SerialName("from_name") val fromName: String? = null,
    val snippet: String? = null,
    val ts: String? = null,
    val read: Boolean? = null,
) {
    /** 未读：read 不为 true（缺省也算未读）。 */
    val isUnread: Boolean get() = read != true
}

/*
 * Click handler for one notification row. It marks the notification read, then routes by type to
 * the approval screen, to its project, to the invite dialog, or to a reload of notifications.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.AppNotification

internal class NotificationClickAction(
    private val session: SessionViewModel,
    private val n: AppNotification,
    private val nav: NavHostController,
    private val inviteTarget: androidx.compose.runtime.MutableState<AppNotification?>,
) : () -> Unit {
    override fun invoke() {
        // The notification is marked read before routing, so even an unknown type counts as read.
        session.markNotificationRead(n.id)
        when (n.type) {
            // 申请额度 → 打开审批页（点了即跳转）
            "quota_request" -> nav.navigate("adminquota")
            // 被 @ / 回复 / 邀请结果 → 直达所属项目（pid）
            "mention", "reply", "invite_result" -> {
                val pid = n.pid
                // A null or empty pid keeps the user here; otherwise this screen is popped before
                // the project opens, so back skips it.
                if (!pid.isNullOrEmpty()) {
                    nav.popBackStack()
                    nav.navigate("project/$pid")
                }
            }
            // 项目邀请 → 弹出接受/拒绝操作框
            "invite" -> if (n.pid.isNullOrEmpty()) session.loadNotifications() else inviteTarget.value = n
            else -> session.loadNotifications()
        }
    }
}

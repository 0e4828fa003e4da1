/*
 * Sends a read mark for one notification, then reloads the model's notifications.
 */
package cn.melnedor.pa.auth

import cn.melnedor.pa.network.ApiClient

/** 标记通知已读。 */
internal class SessionViewModelMarkNotificationRead(
    private val model: SessionViewModel,
) {
    suspend operator fun invoke(nid: String) {
        // Any failure is caught, which skips the reload.
        val r = runCatching { ApiClient.markNotificationRead(nid) }
        if (r.isSuccess) model.loadNotifications()   // 成功后重新加载通知
    }
}

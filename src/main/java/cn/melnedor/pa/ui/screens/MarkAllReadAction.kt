/*
 * Click handler that marks every notification as read through the session.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.auth.SessionViewModel

internal class MarkAllReadAction(private val session: SessionViewModel) : () -> Unit {
    override fun invoke() {
        session.markAllNotificationsRead()
    }
}

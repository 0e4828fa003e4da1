/*
 * Renders one row of the notification lazy list. It takes the notification at the given index and
 * draws NotificationRow with a NotificationClickAction bound to that notification. The list,
 * session, nav controller and invite target are captured once and shared by every row.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.AppNotification

class NotificationItemContent(
    private val items: List<AppNotification>,
    private val session: SessionViewModel,
    private val nav: NavHostController,
    private val inviteTarget: androidx.compose.runtime.MutableState<AppNotification?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val n = items[i]
        NotificationRow(n, NotificationClickAction(session, n, nav, inviteTarget))
    }
}

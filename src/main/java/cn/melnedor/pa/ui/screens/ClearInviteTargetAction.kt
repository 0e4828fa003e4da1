/*
 * Resets the invite target to null, undoing the value NotificationClickAction sets for an invite
 * notification that has a pid.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.AppNotification

internal class ClearInviteTargetAction(
    private val inviteTarget: androidx.compose.runtime.MutableState<AppNotification?>,
) : () -> Unit {
    override fun invoke() {
        inviteTarget.value = null
    }
}

/*
 * Accept handler for the invite dialog. It passes the coroutine scope, the invite target, invite
 * info, busy flag, error holder, session and nav controller to decideInvite, with true (accept) as the
 * last argument. It differs from InviteDeclineAction only in that flag, and the shared state
 * holders let decideInvite update them all together.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.AppNotification
import cn.melnedor.pa.network.ProjectInvite

import kotlinx.coroutines.CoroutineScope

internal class InviteAcceptAction(
    private val scope: CoroutineScope,
    private val inviteTarget: androidx.compose.runtime.MutableState<AppNotification?>,
    private val inviteInfo: androidx.compose.runtime.MutableState<ProjectInvite?>,
    private val inviteBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val inviteActionError: androidx.compose.runtime.MutableState<String?>,
    private val session: SessionViewModel,
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        decideInvite(
            scope,
            inviteTarget,
            inviteInfo,
            inviteBusy,
            inviteActionError,
            session,
            nav,
            true,
        )
    }
}

/*
 * Shows the session's notification list and lets the user act on team invites. On entry it
 * refreshes notifications and projects. Tapping an invite sets inviteTarget, which starts a fetch
 * of the invite's details and opens a dialog. Tapping any other notification that has a pid opens
 * that project. The dialog's accept and reject buttons go through decideInvite, which picks the
 * endpoint by role. The list rows, the top-bar action and the navigation icon are the classes
 * NotificationListContent, TopBarActionsContent and RailMenuButton. The private helpers at the bottom map each notification type to the icon,
 * colour and title drawn by NotificationRow.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.AppNotification
import cn.melnedor.pa.network.ProjectInvite
import cn.melnedor.pa.ui.components.EmptyState
import cn.melnedor.pa.ui.components.NeoAlertDialog
import cn.melnedor.pa.ui.theme.NeoBlue
import cn.melnedor.pa.ui.theme.NeoDanger
import cn.melnedor.pa.ui.theme.NeoOrange
import cn.melnedor.pa.ui.theme.NeoSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(session: SessionViewModel, nav: NavHostController) {
    // Both values are collected from the session's flows, so the list and the mark-all button
    // recompose whenever the session updates them.
    val notifications = session.notifications.collectAsState()
    val unread = session.unread.collectAsState()
    val scope = rememberCoroutineScope()
    // 组队邀请预览：点邀请通知后加载具体邀请，在弹窗里接受/拒绝。
    val inviteTargetState = remember { mutableStateOf<AppNotification?>(null) }
    var inviteTarget by inviteTargetState
    // Stays null until a fetch succeeds. The dialog treats null as "not pending", so the action
    // buttons stay disabled until details arrive.
    val inviteInfoState = remember { mutableStateOf<ProjectInvite?>(null) }
    var inviteInfo by inviteInfoState
    var inviteLoadError by remember { mutableStateOf<String?>(null) }
    // inviteLoading covers the details fetch and inviteBusy covers an accept or reject call.
    // Either one disables the dialog's action buttons.
    var inviteLoading by remember { mutableStateOf(false) }
    val inviteBusyState = remember { mutableStateOf(false) }
    val inviteBusy by inviteBusyState
    val inviteActionErrorState = remember { mutableStateOf<String?>(null) }
    var inviteActionError by inviteActionErrorState
    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { session.loadNotifications(); session.reloadProjects() }
    // 邀请预览：拉具体邀请（status/role/project）。
    LaunchedEffect(inviteTarget?.id) {
        val n = inviteTarget
        // The effect is keyed on the target's id. Picking a different invite cancels the running
        // fetch and starts a new one. Clearing the target wipes the fetched info and the load
        // error.
        if (n == null) { inviteInfo = null; inviteLoadError = null; return@LaunchedEffect }
        // All earlier invite state is cleared before the fetch, so details or errors from the
        // previously opened invite never show under the new one.
        inviteLoading = true; inviteLoadError = null; inviteActionError = null; inviteInfo = null
        // A missing pid is sent as an empty string. Any thrown exception becomes the same generic
        // message, and the exception itself is not shown.
        runCatching { ApiClient.inviteInfo(n.pid ?: "") }
            .onSuccess { inviteInfo = it }
            .onFailure { inviteLoadError = L("common.opFailed") }
        inviteLoading = false
    }
    // The mark-all action (全部标已读) appears only while unread is above zero. It calls the
    // session's markAllNotificationsRead.
    Scaffold(
        topBar = { TopAppBar(title = { }, navigationIcon = { RailMenuButton(session, nav, L("nav.notifications")) },
            actions = { TopBarActionsContent(unread, session)(this) }) }
    ) { padding ->
        if (notifications.value.isEmpty()) {
            // Shown only when the list is empty; otherwise the LazyColumn below is used.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                EmptyState(title = L("notif.emptyTitle"), subtitle = L("notif.emptySub")) }
        } else {
            // A tap marks the row read, then invite rows open the dialog and the others route by
            // type (NotificationClickAction).
            LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                content = NotificationListContent(notifications, session, nav, inviteTargetState))
        }
    }
    // The dialog is composed after the Scaffold and is shown for as long as inviteTarget is
    // non-null.
    val t = inviteTarget
    if (t != null) {
        // True only when the fetched status is exactly "pending". While loading or after a failed
        // fetch, inviteInfo is null, so this is false.
        val pending = inviteInfo?.inviteStatus == "pending"
        val canAct = !inviteBusy && !inviteLoading && pending
        // Outside taps and the close button are ignored while a decision is in flight, so the
        // dialog cannot close before the result arrives.
        NeoAlertDialog(
            onDismissRequest = { if (!inviteBusy) inviteTarget = null },
            confirmButton = {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    TextButton(onClick = InviteDeclineAction(scope, inviteTargetState, inviteInfoState, inviteBusyState,
                        inviteActionErrorState, session, nav), enabled = canAct) { Text(L("invite.reject")) }
                    Button(onClick = InviteAcceptAction(scope, inviteTargetState, inviteInfoState, inviteBusyState,
                        inviteActionErrorState, session, nav), enabled = canAct) { Text(L("invite.accept")) }
                }
            },
            dismissButton = {
                TextButton(onClick = ClearInviteTargetAction(inviteTargetState), enabled = !inviteBusy) { Text(L("common.close")) }
            },
            title = { Text(L("invite.confirmTitle")) },
            text = {
                Column {
                    // The body shows one state, checked in this order: loading, load error, no
                    // longer pending, then the full details.
                    if (inviteLoading) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(Modifier.size(20.dp))
                            Spacer(Modifier.width(10.dp))
                            Text(L("common.loading"))
                        }
                    } else if (inviteLoadError != null) {
                        Text(inviteLoadError!!, color = MaterialTheme.colorScheme.error)
                    } else if (!pending) {
                        Text(L("invite.stale"))
                    } else {
                        // The name falls back from the fetched name, to the notification's
                        // project, to a generic project label.
                        Text(inviteInfo?.name ?: t.project ?: L("common.project"), style = MaterialTheme.typography.titleMedium)
                        t.fromName?.let {
                            if (it.isNotEmpty()) Text(Lf("invite.from", it), color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelMedium)
                        }
                        // Uses the same role order as decideInvite. Null or any non-"mentor" role
                        // shows the member label.
                        val role = inviteInfo?.role ?: t.role
                        Text(L(if (role == "mentor") "invite.roleMentor" else "invite.roleMember"), color = NeoBlue,
                            style = MaterialTheme.typography.bodyMedium)
                        t.snippet?.let {
                            if (it.isNotEmpty()) Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall)
                        }
                        Text(L("invite.hint"), color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                        // Action errors appear only in the details branch. They are cleared
                        // whenever a new fetch starts or a new decision begins.
                        inviteActionError?.let {
                            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        )
    }
}

// 邀请决策：按角色选 mentor/member 端点，成功后刷新项目和通知，接受后进入项目。
internal fun decideInvite(
    scope: CoroutineScope,
    inviteTarget: MutableState<AppNotification?>,
    inviteInfo: MutableState<ProjectInvite?>,
    inviteBusy: MutableState<Boolean>,
    inviteActionError: MutableState<String?>,
    session: SessionViewModel,
    nav: NavHostController,
    accept: Boolean,
) {
    // Does nothing if the dialog has already been closed.
    val t = inviteTarget.value ?: return
    val pid = t.pid ?: ""
    // The fetched role wins, then the notification's role, then an empty string. Only the
    // exact value "mentor" uses the mentor endpoints. For example, a null fetched role with a
    // notification role of "member" goes to acceptMember or rejectMember.
    val role = inviteInfo.value?.role ?: t.role ?: ""
    // Set before launching, so both buttons disable on the very next recomposition and a
    // double tap cannot send a second call.
    inviteBusy.value = true; inviteActionError.value = null
    scope.launch {
        // The trailing Unit gives both branches one result type, whatever the four API calls
        // return, so only success or failure is checked.
        val r = runCatching {
            if (role == "mentor") {
                if (accept) ApiClient.acceptMentor(pid) else ApiClient.rejectMentor(pid)
            } else {
                if (accept) ApiClient.acceptMember(pid) else ApiClient.rejectMember(pid)
            }
            Unit
        }
        // Cleared on both outcomes so the dialog becomes usable again after a failure.
        inviteBusy.value = false
        if (r.isSuccess) {
            // The dialog closes only on success. Projects and notifications are reloaded so
            // the handled invite's new state is fetched.
            session.reloadProjects(); session.loadNotifications(); inviteTarget.value = null
            if (accept) {
                // The notifications screen is popped first, so going back from the joined
                // project skips this screen.
                nav.popBackStack()
                nav.navigate("project/$pid")
            }
        } else {
            // On failure the dialog stays open and shows this message under the invite
            // details.
            inviteActionError.value = L("common.opFailed")
        }
    }
}

@Composable
internal fun NotificationRow(n: AppNotification, onClick: () -> Unit) {
    // The whole row is one click target. Padding is applied after clickable, so the padded area
    // also responds to taps.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 4.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top) {
        // A 22dp coloured circle with a 14dp white icon. Both are chosen from the notification
        // type.
        Box(Modifier.size(22.dp).clip(CircleShape).background(notifColor(n)), contentAlignment = Alignment.Center) {
            Icon(notifIcon(n), null, Modifier.size(14.dp), tint = Color.White)
        }
        Column(Modifier.padding(start = 10.dp).weight(1f)) {
            Text(notifTitle(n), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
            n.snippet?.let {
                if (it.isNotEmpty()) Text(it, Modifier.padding(top = 2.dp), color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // take(16) keeps at most the first 16 characters, so a 20-character value shows its
            // first 16. A shorter value is shown whole.
            n.ts?.let {
                if (it.isNotEmpty()) Text(it.take(16), Modifier.padding(top = 2.dp), color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium)
            }
        }
        // 未读点
        if (n.isUnread) Box(Modifier.padding(top = 6.dp).size(8.dp).clip(CircleShape).background(NeoOrange))
    }
    // Drawn after every row, including the last one.
    HorizontalDivider()
}

/** 通知类型图标 + 色。 */
private fun notifIcon(n: AppNotification) = when (n.type) {
    "invite" -> Icons.Filled.Group
    "mention" -> Icons.Filled.AlternateEmail
    "member_removed", "mentor_removed", "project_left" -> Icons.Filled.Warning
    "quota_request" -> Icons.Filled.Shield
    "quota_review" -> Icons.Filled.CheckCircle
    "invite_result" -> Icons.Filled.Person
    else -> Icons.Filled.ChatBubble
}
/**
 * Colours do not follow the icon groups exactly. For example, "project_left" gets the warning icon
 * but the orange fallback colour, and every unknown type is orange.
 */
private fun notifColor(n: AppNotification) = when (n.type) {
    "invite", "quota_request", "mention" -> NeoBlue
    "quota_review" -> NeoSuccess
    "member_removed", "mentor_removed" -> NeoDanger
    else -> NeoOrange
}

/**
 * Each known type fills a localized template, with a generic label when a name or project is
 * missing. For "reply", a missing sender shows the AI-mentor label and a missing project becomes
 * empty text. Unknown types show the project name, or the generic title if there is none.
 */
private fun notifTitle(n: AppNotification): String = when (n.type) {
    "reply" -> Lf("notif.reply", n.fromName ?: L("notif.aiMentor"), n.project ?: "")
    "mention" -> Lf("notif.mention", n.fromName ?: L("notif.someone"))
    "invite" -> Lf("notif.invite", n.project ?: L("common.project"))
    "invite_result" -> Lf("notif.inviteResult", n.project ?: L("common.project"))
    "member_removed", "mentor_removed" -> Lf("notif.removed", n.project ?: L("common.project"))
    "project_left" -> Lf("notif.left", n.project ?: L("common.project"))
    else -> n.project ?: L("notif.title")
}

/*
 * Shows an admin-only screen with two tabs: user feedback tickets and a backlog. Both are fetched
 * through ApiClient, and all screen state lives in remembered Compose variables. Each action
 * (loadTickets, reply, runTriage, openAttachment, loadBacklog) launches a coroutine on the screen's
 * scope and writes its result back into that state, passed as MutableState holders to the action
 * classes. Ticket-list failures go into loadError, which replaces the list with an error view, while
 * other failures go into toast, which pops a dialog. A successful reply or triage loads the tickets
 * again so the list reflects what the server now holds.
 */
package cn.melnedor.pa.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.FeedbackBacklogItem
import cn.melnedor.pa.network.FeedbackTicket
import cn.melnedor.pa.network.friendlyMessage
import cn.melnedor.pa.ui.components.EmptyState
import cn.melnedor.pa.ui.components.ErrorState
import cn.melnedor.pa.ui.components.NeoAlertDialog
import cn.melnedor.pa.ui.theme.neoOrange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 管理端：用户反馈工单列表 + 管理员内部「需求池」。
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun AdminFeedbackScreen(session: SessionViewModel, nav: NavHostController) {
    val scope = rememberCoroutineScope()
    val me by session.user.collectAsState()
    // False both when no user is loaded yet (me is null) and when the user is not an admin, so the
    // admin-only empty state is shown in either case.
    val isAdmin = me?.isAdmin() == true

    val tickets = remember { mutableStateOf<List<FeedbackTicket>>(emptyList()) }
    val loadError = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    // Unsent reply drafts keyed by ticket id, so each card keeps its own text across
    // recompositions; a missing key reads as an empty draft.
    val replies = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Tracks a single ticket id only, so a second reply started before the first ends replaces it;
    // a request that finishes resets it to null only while it still holds that request's id.
    val busyId = remember { mutableStateOf<String?>(null) }
    val toast = remember { mutableStateOf<String?>(null) }
    // A non-null bitmap opens the image preview dialog at the end of the screen.
    val preview = remember { mutableStateOf<Bitmap?>(null) }
    var filter by remember { mutableStateOf("open") } // open | all

    // 顶部页签：用户反馈工单 | 管理员内部「需求池」。
    val tab = remember { mutableStateOf("tickets") } // tickets | backlog
    // Stays empty until the backlog tab is first opened; it is refetched on every switch to that
    // tab.
    val backlog = remember { mutableStateOf<List<FeedbackBacklogItem>>(emptyList()) }
    val triageBusy = remember { mutableStateOf(false) }

    fun aiReview(t: FeedbackTicket, action: String) {
        busyId.value = t.id
        scope.launch {
            runCatching { ApiClient.adminFeedbackAiReview(t.id, action) }
                .onSuccess {
                    toast.value = L("feedback.aiReviewed")
                    loadTickets(scope, loading, loadError, tickets)
                }
                .onFailure { toast.value = friendlyMessage(it) }
            if (busyId.value == t.id) busyId.value = null
        }
    }

    // Keyed on the admin flag, so this runs on first composition and again when the flag changes,
    // for example from null to true once the session user arrives. For non-admins it only clears
    // the initial loading flag.
    LaunchedEffect(me?.isAdmin()) {
        if (me?.isAdmin() == true) loadTickets(scope, loading, loadError, tickets) else loading.value = false
    }

    // 隐藏已答复的，除非筛选为全部。
    val shown = tickets.value.filter { filter == "all" || it.status != "answered" }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(L("feedback.adminTitle")) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = { ReloadButton(scope, loading, loadError, tickets)(this) },
            )
        },
    ) { padding ->
        if (!isAdmin) {
            EmptyState(
                title = L("feedback.adminOnly"),
                subtitle = L("feedback.adminOnlySub"),
            )
            // Leaves the Scaffold content lambda early so none of the list UI below is built for
            // non-admins.
            return@Scaffold
        }
        when {
            loading.value -> CircularProgressIndicator(modifier = Modifier.padding(padding).padding(16.dp))
            // The !! holds because this branch is reached only when loadError is non-null.
            loadError.value != null -> ErrorState(loadError.value!!, onRetry = ReloadTicketsAction(scope, loading, loadError, tickets))
            else -> Column(
                modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    if (tab.value == "tickets") {
                        // Tapping the chosen tickets tab reloads the tickets.
                        Button(onClick = ReloadTicketsFromTabAction(scope, loading, loadError, tickets)) { Text(L("feedback.tabTickets")) }
                        // Switching to the backlog also triggers a fresh backlog fetch.
                        OutlinedButton(onClick = SwitchToBacklogAction(tab, scope, backlog, toast)) { Text(L("feedback.tabBacklog")) }
                    } else {
                        OutlinedButton(onClick = SwitchToTicketsAction(tab)) { Text(L("feedback.tabTickets")) }
                        Button(onClick = EmptyTabAction) { Text(L("feedback.tabBacklog")) }
                    }
                    Spacer(Modifier.weight(1f))
                    // Triage and the open/all scope are offered only on the tickets tab.
                    if (tab.value == "tickets") {
                        TextButton(onClick = { filter = if (filter == "all") "open" else "all" }) {
                            Text(L(if (filter == "all") "feedback.scopeAll" else "feedback.scopeOpen"))
                        }
                        // While triage runs, the button shows a small spinner.
                        TextButton(
                            onClick = RunTriageAction(scope, triageBusy, toast, loading, loadError, tickets),
                            enabled = !triageBusy.value,
                            content = { TriageButtonLabel(triageBusy)(this) },
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))

                if (tab.value == "backlog") {
                    // An empty backlog shows a text hint instead of cards.
                    if (backlog.value.isEmpty()) {
                        Text(
                            L("feedback.backlogEmpty"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    } else backlog.value.forEach { item ->
                        Surface(
                            shape = RoundedCornerShape(12.dp),
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                        ) {
                            Column(Modifier.fillMaxWidth().padding(12.dp)) {
                                Text(item.message ?: "", style = MaterialTheme.typography.bodyMedium)
                                item.aiPlan?.let { Text(L("feedback.aiPlanLabel") + "：" + it, style = MaterialTheme.typography.bodySmall) }
                                Text(Lf("feedback.from", item.fromName ?: item.fromEmail ?: ""), style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                                // Only the item being marked shows a spinner.
                                if (busyId.value == item.id) CircularProgressIndicator(modifier = Modifier.size(20.dp))
                                else TextButton(onClick = MarkBacklogItemAction(item, scope, busyId, toast, backlog)) { Text(L("feedback.aiDoneBtn")) }
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                    }
                } else if (shown.isEmpty()) {
                    // Checked after the tab row, so the backlog tab stays reachable with no open tickets.
                    EmptyState(title = L("feedback.adminEmptyTitle"), subtitle = L("feedback.adminEmptySub"))
                } else shown.forEach { t ->
                    FeedbackTicketCard(t, OpenAttachmentLambda(scope, preview, toast))

                    // 已落库的 AI 建议（reply/plan）。
                    if (t.aiReply != null || t.aiPlan != null) {
                        // The suggestion box appears when either aiReply or aiPlan is present, not
                        // only when both are.
                        Surface(
                            shape = RoundedCornerShape(12.dp),
                            border = BorderStroke(1.dp, neoOrange.copy(alpha = 0.4f)),
                        ) {
                            Column(Modifier.fillMaxWidth().padding(12.dp)) {
                                Text(L("feedback.aiTitle"), color = neoOrange, style = MaterialTheme.typography.labelMedium)
                                t.aiReply?.let { Text(L("feedback.aiReplyLabel") + "：" + it, style = MaterialTheme.typography.bodySmall) }
                                t.aiPlan?.let { Text(L("feedback.aiPlanLabel") + "：" + it, style = MaterialTheme.typography.bodySmall) }
                                // A reviewed suggestion shows its outcome; a fresh one offers the review actions.
                                when (t.aiStatus) {
                                    "approved" -> Text(L("feedback.aiApproved"), style = MaterialTheme.typography.labelSmall)
                                    "rejected" -> Text(L("feedback.aiRejected"), style = MaterialTheme.typography.labelSmall)
                                    else -> Row {
                                        t.aiReply?.let { TextButton(onClick = { ReplyTextChanged(t, replies)(it) }) { Text(L("feedback.aiUseReply")) } }
                                        TextButton(onClick = { aiReview(t, "approve") }, enabled = busyId.value == null) { Text(L("feedback.aiApprove")) }
                                        TextButton(onClick = { aiReview(t, "reject") }, enabled = busyId.value == null) { Text(L("feedback.aiReject")) }
                                    }
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(8.dp))

                    OutlinedTextField(
                        value = replies.value[t.id].orEmpty(),
                        onValueChange = ReplyTextChanged(t, replies),
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(L("feedback.replyPlaceholder")) },
                        minLines = 2,
                    )
                    Spacer(Modifier.height(6.dp))
                    Row {
                        Spacer(Modifier.weight(1f))
                        // Only the ticket whose id matches busyId shows a spinner; every other
                        // card keeps its send button.
                        if (busyId.value == t.id) CircularProgressIndicator(modifier = Modifier.size(20.dp))
                        else Button(onClick = SendReplyAction(scope, replies, toast, busyId, loading, loadError, tickets, t)) { Text(L("feedback.reply")) }
                    }
                    Spacer(Modifier.height(18.dp))
                }
            }
        }
    }

    // One dialog is shared by all actions, so a newer message overwrites one not yet dismissed;
    // both dismiss paths clear it.
    toast.value?.let { msg ->
        NeoAlertDialog(
            onDismissRequest = ClearToastAction(toast),
            confirmButton = { TextButton(onClick = ClearToastAction(toast)) { Text(L("common.ok")) } },
            title = { Text(L("feedback.adminTitle")) },
            text = { Text(msg) },
        )
    }

    // Dismissing the preview drops the bitmap, which closes this dialog until another attachment
    // is opened.
    preview.value?.let { bmp ->
        NeoAlertDialog(
            onDismissRequest = { preview.value = null },
            confirmButton = { TextButton(onClick = { preview.value = null }) { Text(L("feedback.close")) } },
            text = {
                Image(
                    bitmap = bmp.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
        )
    }
}

// Failures go to toast rather than loadError, so a failed fetch keeps the previous backlog and
// only shows a dialog.
internal fun loadBacklog(scope: CoroutineScope, backlog: MutableState<List<FeedbackBacklogItem>>, toast: MutableState<String?>) {
    scope.launch {
        runCatching { ApiClient.adminFeedbackBacklog() }
            .onSuccess { backlog.value = it }
            .onFailure { toast.value = friendlyMessage(it) }
    }
}

internal fun loadTickets(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    loadError: MutableState<String?>,
    tickets: MutableState<List<FeedbackTicket>>,
) {
    // Both flags are set before launching so the spinner appears at once and any stale error
    // is cleared.
    loading.value = true
    loadError.value = null
    scope.launch {
        runCatching { ApiClient.adminFeedback() }
            .onSuccess { tickets.value = it }
            .onFailure { loadError.value = friendlyMessage(it) }
        // Runs after runCatching whether the call succeeded or failed, so the spinner always
        // ends.
        loading.value = false
    }
}

internal fun CoroutineScope.reply(
    replies: MutableState<Map<String, String>>,
    toast: MutableState<String?>,
    busyId: MutableState<String?>,
    loading: MutableState<Boolean>,
    loadError: MutableState<String?>,
    tickets: MutableState<List<FeedbackTicket>>,
    t: FeedbackTicket,
) {
    // Trimming makes a whitespace-only draft count as empty and strips the text that is sent.
    val text = replies.value[t.id].orEmpty().trim()
    if (text.isEmpty()) {
        toast.value = L("feedback.replyEmpty")
        return
    }
    // Set before launching so this ticket's send button turns into a spinner immediately.
    busyId.value = t.id
    launch {
        runCatching { ApiClient.replyFeedback(t.id, text) }
            .onSuccess {
                // The draft is removed only on success, so after a failed send the text stays
                // in the field for a retry.
                replies.value = replies.value - t.id
                toast.value = L("feedback.replyOK")
                // loadTickets starts its own coroutine, so busyId is cleared at the next step
                // without waiting for the reload to finish.
                loadTickets(this@reply, loading, loadError, tickets)
            }
            .onFailure { toast.value = Lf("feedback.replyFail", friendlyMessage(it)) }
        if (busyId.value == t.id) busyId.value = null
    }
}

// Reloads only the ticket list afterwards, not the backlog. triageBusy disables the triage
// button while the call runs.
internal fun runTriage(
    scope: CoroutineScope,
    triageBusy: MutableState<Boolean>,
    toast: MutableState<String?>,
    loading: MutableState<Boolean>,
    loadError: MutableState<String?>,
    tickets: MutableState<List<FeedbackTicket>>,
) {
    triageBusy.value = true
    scope.launch {
        runCatching { ApiClient.adminFeedbackTriage() }
            .onSuccess {
                toast.value = L("feedback.aiTriaged")
                loadTickets(scope, loading, loadError, tickets)
            }
            .onFailure { toast.value = friendlyMessage(it) }
        triageBusy.value = false
    }
}

internal fun setTab(tab: MutableState<String>, value: String) { tab.value = value }
internal fun setBusyId(busyId: MutableState<String?>, id: String?) { busyId.value = id }
internal fun isTriageBusy(triageBusy: MutableState<Boolean>): Boolean = triageBusy.value

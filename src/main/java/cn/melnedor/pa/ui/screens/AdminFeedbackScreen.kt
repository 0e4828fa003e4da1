/*
 * Shows an admin-only screen with two tabs: user feedback tickets and a backlog. Both are fetched
 * through ApiClient, and all screen state lives in remembered Compose variables. Each action
 * (load, reply, triage, open attachment) launches a coroutine on the screen's scope and writes its
 * result back into that state. Ticket-list failures go into loadError, which replaces the list
 * with an error view, while other failures go into toast, which pops a dialog. A successful reply
 * or triage calls load() again so the list reflects what the server now holds.
 */
package cn.melnedor.pa.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.filled.Refresh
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import kotlinx.coroutines.launch

/**
 * 管理端：用户反馈工单列表 + 管理员内部「需求池」。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminFeedbackScreen(session: SessionViewModel, nav: NavHostController) {
    val scope = rememberCoroutineScope()
    val me by session.user.collectAsState()
    // False both when no user is loaded yet (me is null) and when the user is not an admin, so the
    // admin-only empty state is shown in either case.
    val isAdmin = me?.isAdmin() == true

    var tickets by remember { mutableStateOf<List<FeedbackTicket>>(emptyList()) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    // Unsent reply drafts keyed by ticket id, so each card keeps its own text across
    // recompositions; a missing key reads as an empty draft.
    var replies by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Tracks a single ticket id only, so a second reply started before the first ends replaces it,
    // and whichever request finishes first resets it to null.
    var busyId by remember { mutableStateOf<String?>(null) }
    var toast by remember { mutableStateOf<String?>(null) }
    // A non-null bitmap opens the image preview dialog at the end of the screen.
    var preview by remember { mutableStateOf<Bitmap?>(null) }
    var filter by remember { mutableStateOf("open") } // open | all

    // 顶部页签：用户反馈工单 | 管理员内部「需求池」。
    var tab by remember { mutableStateOf("tickets") } // tickets | backlog
    // Stays empty until the backlog tab is first opened; it is refetched on every switch to that
    // tab.
    var backlog by remember { mutableStateOf<List<FeedbackBacklogItem>>(emptyList()) }
    var triageBusy by remember { mutableStateOf(false) }

    // Failures go to toast rather than loadError, so a failed fetch keeps the previous backlog and
    // only shows a dialog.
    fun loadBacklog() {
        scope.launch {
            runCatching { ApiClient.adminFeedbackBacklog() }
                .onSuccess { backlog = it }
                .onFailure { toast = friendlyMessage(it) }
        }
    }

    fun load() {
        // Both flags are set before launching so the spinner appears at once and any stale error
        // is cleared.
        loading = true
        loadError = null
        scope.launch {
            runCatching { ApiClient.adminFeedback() }
                .onSuccess { tickets = it }
                .onFailure { loadError = friendlyMessage(it) }
            // Runs after runCatching whether the call succeeded or failed, so the spinner always
            // ends.
            loading = false
        }
    }

    fun reply(t: FeedbackTicket) {
        // Trimming makes a whitespace-only draft count as empty and strips the text that is sent.
        val text = replies[t.id].orEmpty().trim()
        if (text.isEmpty()) {
            toast = L("feedback.replyEmpty")
            return
        }
        // Set before launching so this ticket's send button turns into a spinner immediately.
        busyId = t.id
        scope.launch {
            runCatching { ApiClient.replyFeedback(t.id, text) }
                .onSuccess {
                    // The draft is removed only on success, so after a failed send the text stays
                    // in the field for a retry.
                    replies = replies - t.id
                    toast = L("feedback.replyOK")
                    // load() starts its own coroutine, so busyId is cleared at the next step
                    // without waiting for the reload to finish.
                    load()
                }
                .onFailure { toast = Lf("feedback.replyFail", friendlyMessage(it)) }
            busyId = null
        }
    }

    fun aiReview(t: FeedbackTicket, action: String) {
        busyId = t.id
        scope.launch {
            runCatching { ApiClient.adminFeedbackAiReview(t.id, action) }
                .onSuccess {
                    toast = L("feedback.aiReviewed")
                    load()
                }
                .onFailure { toast = friendlyMessage(it) }
            busyId = null
        }
    }

    // Reloads only the ticket list afterwards, not the backlog. triageBusy disables the triage
    // button while the call runs.
    fun runTriage() {
        triageBusy = true
        scope.launch {
            runCatching { ApiClient.adminFeedbackTriage() }
                .onSuccess {
                    toast = L("feedback.aiTriaged")
                    load()
                }
                .onFailure { toast = friendlyMessage(it) }
            triageBusy = false
        }
    }

    // The stored name is passed through unchanged. BitmapFactory.decodeByteArray returns null for
    // bytes it cannot decode, which leaves preview null so no dialog opens.
    fun openAttachment(stored: String) {
        scope.launch {
            runCatching { ApiClient.feedbackAttachment(stored) }
                .onSuccess { preview = BitmapFactory.decodeByteArray(it, 0, it.size) }
                .onFailure { toast = Lf("feedback.imageFail", friendlyMessage(it)) }
        }
    }

    // Keyed on the admin flag, so this runs on first composition and again when the flag changes,
    // for example from null to true once the session user arrives. For non-admins it only clears
    // the initial loading flag.
    LaunchedEffect(me?.isAdmin()) {
        if (me?.isAdmin() == true) load() else loading = false
    }

    // 隐藏已答复的，除非筛选为全部。
    val shown = tickets.filter { filter == "all" || it.status != "answered" }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    IconButton(onClick = { load() }) {
                        Icon(Icons.Filled.Refresh, contentDescription = null)
                    }
                },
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
            loading -> CircularProgressIndicator(modifier = Modifier.padding(padding).padding(16.dp))
            // The !! holds because this branch is reached only when loadError is non-null.
            loadError != null -> ErrorState(loadError!!, onRetry = { load() })
            // This branch depends only on the filtered tickets and is checked before the tab row
            // is built.
            shown.isEmpty() ->
                EmptyState(title = L("feedback.adminEmptyTitle"), subtitle = L("feedback.adminEmptySub"))
            else -> Column(
                modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    if (tab == "tickets") {
                        Button(onClick = { }) { }
                        // Switching to the backlog also triggers a fresh backlog fetch.
                        OutlinedButton(onClick = { tab = "backlog"; loadBacklog() }) { }
                    } else {
                        OutlinedButton(onClick = { tab = "tickets" }) { }
                        Button(onClick = { }) { }
                    }
                    Spacer(Modifier.weight(1f))
                    // Triage is offered only on the tickets tab.
                    if (tab == "tickets") {
                        TextButton(
                            onClick = { runTriage() },
                            enabled = !triageBusy,
                        ) {
                            // While triage runs, the button shows a small spinner.
                            if (triageBusy) CircularProgressIndicator(modifier = Modifier.size(16.dp))
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))

                if (tab == "backlog") {
                    // An empty backlog shows a text hint instead of cards.
                    if (backlog.isEmpty()) {
                        Text(
                            L("feedback.backlogEmpty"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    } else backlog.forEach { item ->
                        Surface(
                            shape = RoundedCornerShape(12.dp),
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                        ) { }
                        Spacer(Modifier.height(8.dp))
                    }
                } else shown.forEach { t ->
                    FeedbackTicketCard(
                        ticket = t,
                        onOpenAttachment = { s -> openAttachment(s) },
                    )

                    // 已落库的 AI 建议（reply/plan）。
                    if (t.aiReply != null || t.aiPlan != null) {
                        // The suggestion box appears when either aiReply or aiPlan is present, not
                        // only when both are.
                        Surface(
                            shape = RoundedCornerShape(12.dp),
                            border = BorderStroke(1.dp, neoOrange.copy(alpha = 0.4f)),
                        ) { }
                    }
                    Spacer(Modifier.height(8.dp))

                    OutlinedTextField(
                        value = replies[t.id].orEmpty(),
                        onValueChange = { replies = replies + (t.id to it) },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { },
                        minLines = 2,
                    )
                    Spacer(Modifier.height(6.dp))
                    Row {
                        Spacer(Modifier.weight(1f))
                        // Only the ticket whose id matches busyId shows a spinner; every other
                        // card keeps its send button.
                        if (busyId == t.id) CircularProgressIndicator(modifier = Modifier.size(20.dp))
                        else Button(onClick = { reply(t) }) { }
                    }
                    Spacer(Modifier.height(18.dp))
                }
            }
        }
    }

    // One dialog is shared by all actions, so a newer message overwrites one not yet dismissed;
    // both dismiss paths clear it.
    toast?.let { msg ->
        NeoAlertDialog(
            onDismissRequest = { toast = null },
            confirmButton = { TextButton(onClick = { toast = null }) { } },
            title = { },
            text = { Text(msg) },
        )
    }

    // Dismissing the preview drops the bitmap, which closes this dialog until another attachment
    // is opened.
    preview?.let { bmp ->
        NeoAlertDialog(
            onDismissRequest = { preview = null },
            confirmButton = { TextButton(onClick = { preview = null }) { } },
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

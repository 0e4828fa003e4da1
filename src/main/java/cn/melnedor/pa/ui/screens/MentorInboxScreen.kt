/*
 * The mentor workbench: the projects this user mentors, each with its message count, last message
 * and a to-reply badge, and how many await a reply. Opening one shows its mentor thread with a
 * reply box; a sent reply reloads the thread (bypassing ApiClient's 20-second cache) and the inbox.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.MentorInboxItem
import cn.melnedor.pa.network.MentorMessage
import cn.melnedor.pa.network.friendlyMessage
import cn.melnedor.pa.ui.components.BadgeChip
import cn.melnedor.pa.ui.components.BadgeKind
import cn.melnedor.pa.ui.components.EmptyState
import cn.melnedor.pa.ui.components.NeoCard
import cn.melnedor.pa.ui.theme.NeoBlue
import kotlinx.coroutines.launch

/** 导师工作台：我的委派工单，点开读沟通并回复。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MentorInboxScreen(session: SessionViewModel, nav: NavHostController) {
    // Holds the inbox rows. It starts empty, which shows the empty state until loadMentorInbox
    // fills it.
    val mentorInbox = remember { mutableStateOf<List<MentorInboxItem>>(emptyList()) }
    // The project whose thread is open; null shows the list.
    val open = remember { mutableStateOf<MentorInboxItem?>(null) }
    // Holds only the messages of the thread that is open now. It is replaced whenever a different
    // project opens.
    val messages = remember { mutableStateOf<List<MentorMessage>>(emptyList()) }
    val reply = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) { loadMentorInbox(mentorInbox) }
    // The key is the open project's id, so the effect restarts on each change. Closing a thread
    // turns the key to null and returns early. Reopening the same project goes from id to null and
    // back to id, so its thread is fetched again.
    LaunchedEffect(open.value?.project?.id) {
        val pid = open.value?.project?.id ?: return@LaunchedEffect
        // Clearing first stops the previous project's messages and error from showing under the
        // new title while the fetch runs.
        messages.value = emptyList(); err.value = null
        runCatching { ApiClient.mentorMessages(pid, force = true) }
            .onSuccess { messages.value = it }
            .onFailure { err.value = friendlyMessage(it) }
    }
    // This snapshot of open decides the title, the back arrow, which branch is shown, and the
    // project id the send click captures.
    val item = open.value
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(item?.project?.name ?: L("mentor.workbench")) },
            // In a thread the arrow goes back to the list, on the list it leaves the screen.
            navigationIcon = {
                if (item != null) IconButton({ open.value = null; reply.value = "" }) { Icon(Icons.Filled.ArrowBack, null) }
                else NavBackIconSlot(nav)()
            },
        )
    }) { padding ->
        if (item == null) {
            // Counts the rows flagged pending. For example, three rows with two pending show the
            // pendingCount text with 2.
            val pending = mentorInbox.value.count { it.pending }
            LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    Text(if (pending > 0) Lf("mentor.pendingCount", pending) else L("mentor.noPending"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                }
                // The count header above still shows when the list is empty, so the header and the
                // empty state appear together.
                if (mentorInbox.value.isEmpty()) item { EmptyState(title = L("mentor.workbench"), subtitle = L("mentor.noPending")) }
                // Rows are keyed by project id, so each id may appear only once in the list,
                // because LazyColumn rejects duplicate keys.
                items(mentorInbox.value, key = { it.project.id }) { m ->
                    NeoCard(onClick = { open.value = m }) {
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(m.project.name, style = MaterialTheme.typography.titleMedium)
                            if (m.pending) BadgeChip(L("mentor.pendingBadge"), BadgeKind.Orange)
                        }
                        m.owner?.let { Text(Lf("home.founderLine", it), color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium) }
                        m.snippet?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium, maxLines = 2) }
                        // The timestamp is cut to its first 16 characters. A shorter one is kept
                        // whole, and a missing one drops the " · " part.
                        Text(Lf("mentor.msgCount", m.msgCount) + (m.lastTs?.let { " · " + it.take(16) } ?: ""),
                            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        } else {
            Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Messages are also empty while a fetch is running, so this placeholder shows
                    // during loading and disappears once messages arrive or an error is set.
                    if (messages.value.isEmpty() && err.value == null) item { Text(L("pd.mentorComm"), color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    items(messages.value, key = { it.id }) { msg ->
                        Column {
                            // A null sender becomes an empty string, so the line can start with "
                            // · ". Mentor messages use the blue colour.
                            Text((msg.from ?: "") + (msg.ts?.let { " · " + it.take(16) } ?: ""),
                                color = if (msg.isMentor) NeoBlue else MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall)
                            Text(msg.content.orEmpty(), style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
                // This one line shows errors from loading the thread and from sending a reply.
                err.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(reply.value, { reply.value = it }, Modifier.weight(1f), placeholder = { Text(L("pd.replyContent")) })
                    // A draft that is blank or only whitespace keeps the button disabled, as does
                    // a send that is still running.
                    Button(enabled = !sending.value && reply.value.isNotBlank(), onClick = {
                        val pid = item.project.id
                        sending.value = true; err.value = null
                        scope.launch {
                            // The reply text is read and trimmed when the coroutine runs, not when
                            // the button is tapped.
                            runCatching { ApiClient.mentorReply(pid, reply.value.trim()) }
                                .onSuccess {
                                    // The draft is cleared only after a successful send. After a
                                    // failure it stays in the box so the user can retry.
                                    reply.value = ""
                                    // If this reload fails, the thread keeps its old messages and
                                    // no error is set, even though the reply was sent.
                                    runCatching { ApiClient.mentorMessages(pid, force = true) }.onSuccess { messages.value = it }
                                    // Reloading the inbox updates this project's message count,
                                    // last message and pending badge after the reply.
                                    loadMentorInbox(mentorInbox)
                                }
                                .onFailure { err.value = friendlyMessage(it) }
                            // This runs after either outcome, so the button is enabled again
                            // whether the send succeeded or failed.
                            sending.value = false
                        }
                    }) { Text(L("common.send")) }
                }
            }
        }
    }
}

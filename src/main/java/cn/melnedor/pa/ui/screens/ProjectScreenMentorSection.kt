/*
 * Renders a mentor communication section inside an existing column: a heading, the message thread
 * or an empty notice, and, for mentors only, an attachment-rules note, the pending attachment
 * names and a reply row. All state comes in as Compose holders owned by the caller, so reading
 * their values here makes the section recompose whenever the messages, pending attachments, reply
 * text or upload flag change. The click and edit handlers are the action classes of this package
 * (ClearPendingAttachmentsAction, OpenFilePickerAction, ReplyTextChangedAction, SubmitReplyAction),
 * which receive the same holders this section reads.
 */
package cn.melnedor.pa.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.MentorAttachment
import cn.melnedor.pa.network.MentorMessage
import cn.melnedor.pa.network.TeamResponse
import cn.melnedor.pa.ui.theme.NeoBlue
import kotlinx.coroutines.CoroutineScope

/**
 * The class keeps no state of its own. isMentor decides whether the input area exists at all, so
 * non-mentors only ever see the read-only thread.
 */
internal class ProjectScreenMentorSection(
    private val isMentor: Boolean,
    private val pendingAtts: SnapshotStateList<MentorAttachment>,
    private val mentorMsgs: MutableState<List<MentorMessage>>,
    private val filePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val pickerMode: MutableState<PickerMode>,
    private val uploading: MutableState<Boolean>,
    private val replyText: MutableState<String>,
    private val scope: CoroutineScope,
    private val pid: String,
    private val team: MutableState<TeamResponse?>,
    private val isBoardAdmin: State<Boolean>,
) {
    /**
     * This is an extension on ColumnScope, so the caller has to invoke it from inside a Column;
     * the elements it emits stack vertically in that parent.
     */
    @Composable
    fun ColumnScope.content() {
        Text(L("pd.mentorComm"), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
        // The empty notice appears only when the list has no entries; the loop below then draws
        // nothing, so the two never show together.
        if (mentorMsgs.value.isEmpty()) {
            Text(L("pd.noComm"), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        mentorMsgs.value.forEach { msg ->
            Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                // A null sender becomes an empty string, so the label then starts with " · ". Only
                // a role of exactly "mentor" gets the mentor label; any other value, including
                // null, gets the member label.
                Text("${msg.from ?: ""} · ${L(if (msg.role == "mentor") "common.mentor" else "common.member")}",
                    style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Null content renders as an empty line, which keeps each message's layout the
                // same.
                Text(msg.content ?: "",
                    style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
                (msg.attachments ?: emptyList()).forEach { a ->
                    Text("📎 ${a.name ?: L("pd.attachment")}",
                        style = MaterialTheme.typography.labelMedium,
                        color = NeoBlue)
                }
            }
            // A divider follows every message, including the last one.
            HorizontalDivider()
        }

        if (isMentor) {
            Text(L("pd.attachRules"),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp))
            // The pending-attachment row and its clear button show only when at least one
            // attachment is queued.
            if (pendingAtts.isNotEmpty()) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    pendingAtts.forEach { a ->
                        Text(a.name ?: L("pd.attachment"),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(end = 8.dp))
                    }
                    // This weighted empty box takes up the leftover width, which pushes the clear
                    // button to the right end of the row.
                    Box(Modifier.weight(1f))
                    TextButton(onClick = ClearPendingAttachmentsAction(pendingAtts)) { Text(L("pd.clear")) }
                }
            }
            // imePadding keeps the reply row above the soft keyboard while the text field is being
            // edited.
            Row(Modifier.padding(top = 6.dp).imePadding(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                IconButton(onClick = OpenFilePickerAction(filePicker, pickerMode)) {
                    // The icon follows the uploading flag, so it changes while an upload is in
                    // progress.
                    AttachmentIcon(uploading)()
                }
                OutlinedTextField(
                    value = replyText.value,
                    onValueChange = ReplyTextChangedAction(replyText),
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(L("pd.replyContent")) }
                )
                Button(onClick = SubmitReplyAction(pendingAtts, scope, replyText, pid, isMentor, team, isBoardAdmin, mentorMsgs)) { Text(L("common.send")) }
            }
        }
    }
}

/*
 * Shows a feedback screen: a form that sends a kind-prefixed message with an optional picked image
 * through ApiClient.submitFeedback, and below it the user's tickets from ApiClient.myFeedback,
 * each drawn by FeedbackTicketCard with its status, attachments and replies. All state is
 * remembered Compose state inside FeedbackScreen. The local functions load, submit and
 * openAttachment launch coroutines on the screen's scope and write their results back into that
 * state, which drives recomposition. A successful submit clears the form and calls load again, and
 * a tapped attachment is fetched by its stored key and shown in a dialog. fmtTs turns the
 * epoch-second timestamps on tickets and replies into text.
 */
package cn.melnedor.pa.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.FeedbackTicket
import cn.melnedor.pa.network.friendlyMessage
import cn.melnedor.pa.ui.components.BadgeKind
import cn.melnedor.pa.ui.components.BadgeChip
import cn.melnedor.pa.ui.components.EmptyState
import cn.melnedor.pa.ui.components.ErrorState
import cn.melnedor.pa.ui.components.NeoAlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 我的反馈（工单列表 + 管理员回复 + 提交）。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedbackScreen(nav: NavHostController) {
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current

    // Each pair holds the code kept in kind and the label shown on its chip, so the selection
    // survives a language change.
    val kinds = listOf("bug" to L("feedback.kindBug"), "idea" to L("feedback.kindIdea"), "other" to L("feedback.kindOther"))
    var kind by remember { mutableStateOf("bug") }
    var content by remember { mutableStateOf("") }
    // jpegB64 is what gets uploaded, while previewBmp is only for display; both are set together
    // by the picker and cleared together, so they must stay in step.
    var jpegB64 by remember { mutableStateOf<String?>(null) }
    var previewBmp by remember { mutableStateOf<android.graphics.Bitmap?>(null) }
    var submitting by remember { mutableStateOf(false) }
    var notice by remember { mutableStateOf<String?>(null) }

    var tickets by remember { mutableStateOf<List<FeedbackTicket>>(emptyList()) }
    // Starts true so the list area shows a spinner until the first load finishes, not a brief
    // empty state.
    var loading by remember { mutableStateOf(true) }
    var listError by remember { mutableStateOf<String?>(null) }
    var attachmentPreview by remember { mutableStateOf<android.graphics.Bitmap?>(null) }

    // GetContent hands back null when the user cancels the picker, and that case returns without
    // touching the current attachment.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The picked content is processed on Dispatchers.IO to keep it off the main thread; its
        // two callbacks fill the upload string and the preview.
        scope.launch(Dispatchers.IO) {
            encodePickedImage(ctx, uri, { jpegB64 = it }, { previewBmp = it })
        }
    }

    // Sets loading and clears the old error before the request, then resets loading after success
    // or failure, so the spinner always ends.
    fun load() {
        loading = true; listError = null
        scope.launch {
            runCatching { ApiClient.myFeedback() }
                .onSuccess { tickets = it }
                .onFailure { listError = friendlyMessage(it) }
            loading = false
        }
    }
    // The Unit key runs the first load once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }

    // Recomputed on each recomposition, so text that is only spaces with no image keeps the button
    // disabled, but an image alone is enough.
    val canSubmit = content.trim().isNotEmpty() || jpegB64 != null

    fun submit() {
        // Any kind other than idea or other falls back to the bug label.
        val prefix = when (kind) {
            "idea" -> L("feedback.kindIdea")
            "other" -> L("feedback.kindOther")
            else -> L("feedback.kindBug")
        }
        // For example, kind idea with content "  crash  " gives "[<idea label>] crash"; with only
        // an image, the message is the bracketed prefix and a trailing space.
        val msg = "[$prefix] ${content.trim()}"
        submitting = true
        scope.launch {
            runCatching { ApiClient.submitFeedback(message = msg, imageJpegBase64 = jpegB64) }
                .onSuccess { notice = L("feedback.submitOK"); content = ""; jpegB64 = null; previewBmp = null; load() }
                .onFailure { notice = Lf("feedback.submitFail", friendlyMessage(it)) }
            // Runs after either branch, which re-enables the button; while submitting is true the
            // button is disabled, so a second tap cannot send a duplicate.
            submitting = false
        }
    }

    // stored is the attachment key taken from a ticket card, and the bytes that come back are
    // decoded for the preview dialog.
    fun openAttachment(stored: String) {
        scope.launch {
            runCatching { ApiClient.feedbackAttachment(stored) }
                .onSuccess { bytes ->
                    attachmentPreview = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                }
                .onFailure { notice = Lf("feedback.imageFail", friendlyMessage(it)) }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(L("feedback.title"), fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold) },
                navigationIcon = { IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.Filled.ArrowBack, null) } },
                actions = { IconButton(onClick = { load() }) { Icon(Icons.Filled.Refresh, null) } }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {

            // ── 提交表单 ──
            Surface(
                shape = RoundedCornerShape(14.dp),
                border = androidx.compose.foundation.BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                color = MaterialTheme.colorScheme.surface
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                Text(L("feedback.submitTitle"), style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(L("feedback.kindBug"), Modifier.width(60.dp))
                    kinds.forEach { (code, label) ->
                        FilterChip(selected = kind == code, onClick = { kind = code }, label = { Text(label) }, modifier = Modifier.padding(end = 6.dp))
                    }
                }
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = content, onValueChange = { content = it },
                    placeholder = { Text(L("feedback.contentHint")) },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp, max = 200.dp),
                    maxLines = 6
                )
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The MIME filter lets the picker offer any image type, not only JPEG.
                    TextButton(onClick = { pickImage.launch("image/*") }) { Text(L("feedback.pickScreenshot")) }
                    // 预览
                    previewBmp?.let { bmp ->
                        Spacer(Modifier.weight(1f))
                        Image(bmp.asImageBitmap(), null, modifier = Modifier.width(60.dp).clip(RoundedCornerShape(6.dp)))
                        // Clearing both values also updates canSubmit, so an empty text field
                        // disables the button again.
                        TextButton(onClick = { jpegB64 = null; previewBmp = null }) { Text(L("feedback.remove")) }
                    } ?: Spacer(Modifier.weight(1f))
                }
                Spacer(Modifier.height(8.dp))
                Button(
                    onClick = { submit() },
                    enabled = !submitting && canSubmit,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The spinner replaces the label while a request is in flight.
                    if (submitting) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    else Text(L("feedback.submitBtn"))
                }
            }
            } // Surface

            Spacer(Modifier.height(20.dp))
            HorizontalDivider()
            Spacer(Modifier.height(12.dp))

            // ── 我的反馈列表 ──
            Text(L("feedback.myTitle"), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
            Spacer(Modifier.height(8.dp))

            // Branch order matters: loading wins over an error or the old tickets, so a refresh
            // shows only the spinner until it finishes.
            when {
                loading -> CircularProgressIndicator(Modifier.padding(16.dp))
                // Retry calls the same load, which clears listError before fetching.
                listError != null -> ErrorState(listError!!, onRetry = { load() })
                tickets.isEmpty() -> EmptyState(null, L("feedback.emptyTitle"), L("feedback.emptySub"))
                else -> {
                    tickets.forEach { t ->
                        FeedbackTicketCard(t) { stored -> openAttachment(stored) }
                        Spacer(Modifier.height(10.dp))
                    }
                }
            }
        }
    }

    // One slot serves both the submit result and the attachment error, so a newer notice replaces
    // an older one that has not been dismissed.
    notice?.let { msg ->
        NeoAlertDialog(
            onDismissRequest = { notice = null },
            confirmButton = { TextButton(onClick = { notice = null }) { Text(L("dialog.confirm")) } },
            title = { Text(L("feedback.title")) },
            text = { Text(msg) }
        )
    }

    // The preview dialog stays up until attachmentPreview is set to null by dismissing or
    // confirming.
    attachmentPreview?.let { bmp ->
        NeoAlertDialog(
            onDismissRequest = { attachmentPreview = null },
            confirmButton = { TextButton(onClick = { attachmentPreview = null }) { Text(L("dialog.confirm")) } },
            text = { Image(bmp.asImageBitmap(), null, modifier = Modifier.fillMaxWidth()) }
        )
    }
}

/**
 * Draws one ticket and passes an attachment's stored key up through onImage, leaving the fetch to
 * the caller.
 */
@Composable
fun FeedbackTicketCard(t: FeedbackTicket, onImage: (String) -> Unit) {
    // Only the exact status "answered" counts as answered; any other or null status shows the open
    // label with an orange badge.
    val answered = t.status == "answered"
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            Row {
                Text(
                    fmtTs(t.createdAt),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.weight(1f))
                BadgeChip(
                    label = if (answered) L("feedback.statusAnswered") else L("feedback.statusOpen"),
                    kind = if (answered) BadgeKind.Green else BadgeKind.Orange
                )
            }
            Spacer(Modifier.height(6.dp))
            // A null message shows as empty text, not the word null.
            Text(t.message ?: "", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)

            // 附件
            t.attachments.forEach { att ->
                att.stored?.let { stored ->
                    TextButton(onClick = { onImage(stored) }) {
                        // Non-image kinds show their raw kind after a paperclip.
                        Text(if (att.kind == "image") L("feedback.attachmentImage") else "📎 ${att.kind}")
                    }
                }
            }

            // 回复列表（管理员）
            t.replies.forEach { r ->
                Spacer(Modifier.height(6.dp))
                // Replies with no byName fall back to the admin label, and their timestamps go
                // through fmtTs like the ticket's.
                Column(Modifier.fillMaxWidth().padding(10.dp)) {
                    Text(
                        Lf("feedback.replyBy", r.byName ?: L("feedback.admin"), fmtTs(r.createdAt)),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(r.message ?: "", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface)
                }
            }
        }
    }
}

/**
 * Formats in the device's default locale and time zone, with minute precision.
 */
fun fmtTs(ts: Long?): String {
    // Null, zero and negative values all show "-" and never reach the formatter.
    if (ts == null || ts <= 0) return "-"
    val df = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
    // ts is taken as seconds since the epoch, so it is multiplied by 1000 to get the milliseconds
    // Date expects; for example 90 becomes 90000 ms.
    return df.format(java.util.Date(ts * 1000))
}

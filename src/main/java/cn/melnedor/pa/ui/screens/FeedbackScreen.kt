/*
 * Shows a feedback screen: a form that sends a kind-prefixed message with an optional picked image
 * through ApiClient.submitFeedback, and below it the user's tickets from ApiClient.myFeedback,
 * each drawn by FeedbackTicketCard with its status, attachments and replies. All state is
 * remembered Compose state inside FeedbackScreen, handed as MutableState holders to the Feedback*
 * classes. feedbackScreenLoad, feedbackScreenSubmit and openAttachment launch coroutines on the
 * screen's scope and write their results back into that state, which drives recomposition. A
 * successful submit clears the form and loads again, and a tapped attachment is fetched by its
 * stored key and shown in a dialog. fmtTs turns the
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
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import kotlinx.coroutines.CoroutineScope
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
    val kind = remember { mutableStateOf("bug") }
    val content = remember { mutableStateOf("") }
    // jpegB64 is what gets uploaded, while previewBmp is only for display; both are set together
    // by the picker and cleared together, so they must stay in step.
    val jpegB64 = remember { mutableStateOf<String?>(null) }
    val previewBmp = remember { mutableStateOf<android.graphics.Bitmap?>(null) }
    val submitting = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf<String?>(null) }

    val tickets = remember { mutableStateOf<List<FeedbackTicket>>(emptyList()) }
    // Starts true so the list area shows a spinner until the first load finishes, not a brief
    // empty state.
    val loading = remember { mutableStateOf(true) }
    val listError = remember { mutableStateOf<String?>(null) }
    val attachmentPreview = remember { mutableStateOf<android.graphics.Bitmap?>(null) }

    // GetContent hands back null when the user cancels the picker, and that case returns without
    // touching the current attachment.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The picked content is processed on Dispatchers.IO to keep it off the main thread; it
        // fills the upload string and the preview.
        scope.launch(Dispatchers.IO) {
            encodePickedImage(ctx, uri, jpegB64, previewBmp)
        }
    }

    // The Unit key runs the first load once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { feedbackScreenLoad(scope, loading, listError, tickets) }

    // Recomputed on each recomposition, so text that is only spaces with no image keeps the button
    // disabled, but an image alone is enough.
    val canSubmit = content.value.trim().isNotEmpty() || jpegB64.value != null

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(L("feedback.title"), fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold) },
                navigationIcon = { FeedbackBackButton(nav)() },
                actions = { FeedbackRefreshButton(scope, loading, listError, tickets)(this) }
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
                    Text(L("feedback.kindLabel"), Modifier.width(60.dp))
                    // The chosen kind is a filled button that stays chosen; the others select theirs.
                    kinds.forEach { (code, label) ->
                        if (kind.value == code) Button(onClick = FeedbackEmptyClick, modifier = Modifier.padding(end = 6.dp), content = { FeedbackButtonLabel(label)(this) })
                        else OutlinedButton(onClick = FeedbackKindClick(code, kind), modifier = Modifier.padding(end = 6.dp), content = { FeedbackOutlinedLabel(label)(this) })
                    }
                }
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = content.value, onValueChange = FeedbackContentChange(content),
                    placeholder = { Text(L("feedback.placeholder")) },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp, max = 200.dp),
                    maxLines = 6
                )
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The MIME filter lets the picker offer any image type, not only JPEG.
                    OutlinedButton(onClick = FeedbackPickImageClick(pickImage), content = { FeedbackAttachButtonContent(previewBmp)(this) })
                    // 预览
                    previewBmp.value?.let { bmp ->
                        Spacer(Modifier.weight(1f))
                        Image(bmp.asImageBitmap(), null, modifier = Modifier.width(60.dp).clip(RoundedCornerShape(6.dp)))
                        // Clearing both values also updates canSubmit, so an empty text field
                        // disables the button again.
                        TextButton(onClick = FeedbackClearPreviewClick(previewBmp, jpegB64)) { Text(L("feedback.removeImage")) }
                    } ?: Spacer(Modifier.weight(1f))
                }
                Spacer(Modifier.height(8.dp))
                // The spinner replaces the label while a request is in flight.
                Button(
                    onClick = FeedbackSubmitClick(scope, kind, content, submitting, jpegB64, notice, previewBmp, loading, listError, tickets),
                    enabled = !submitting.value && canSubmit,
                    modifier = Modifier.fillMaxWidth(),
                    content = { FeedbackSubmitButtonContent(submitting)(this) }
                )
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
                loading.value -> CircularProgressIndicator(Modifier.padding(16.dp))
                // Retry calls the same load, which clears listError before fetching.
                listError.value != null -> ErrorState(listError.value!!, onRetry = FeedbackReloadClick(scope, loading, listError, tickets))
                tickets.value.isEmpty() -> EmptyState(null, L("feedback.emptyTitle"), L("feedback.emptySub"))
                else -> {
                    tickets.value.forEach { t ->
                        FeedbackTicketCard(t, OpenAttachmentLambda(scope, attachmentPreview, notice))
                        Spacer(Modifier.height(10.dp))
                    }
                }
            }
        }
    }

    // One slot serves both the submit result and the attachment error, so a newer notice replaces
    // an older one that has not been dismissed.
    notice.value?.let { msg ->
        NeoAlertDialog(
            onDismissRequest = ClearNoticeLambda(notice),
            confirmButton = { TextButton(onClick = ClearNoticeLambda(notice)) { Text(L("common.ok")) } },
            title = { Text(L("feedback.title")) },
            text = { Text(msg) }
        )
    }

    // The preview dialog stays up until attachmentPreview is set to null by dismissing or
    // confirming.
    attachmentPreview.value?.let { bmp ->
        NeoAlertDialog(
            onDismissRequest = ClearAttachmentPreviewAction(attachmentPreview),
            confirmButton = { TextButton(onClick = ClearAttachmentPreviewLambda(attachmentPreview)) { Text(L("common.ok")) } },
            text = { Image(bmp.asImageBitmap(), null, modifier = Modifier.fillMaxWidth()) }
        )
    }
}

// Sets loading and clears the old error before the request, then resets loading after success
// or failure, so the spinner always ends.
internal fun feedbackScreenLoad(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    listError: MutableState<String?>,
    tickets: MutableState<List<FeedbackTicket>>,
) {
    loading.value = true; listError.value = null
    scope.launch {
        runCatching { ApiClient.myFeedback() }
            .onSuccess { tickets.value = it }
            .onFailure { listError.value = friendlyMessage(it) }
        loading.value = false
    }
}

internal fun feedbackScreenSubmit(
    scope: CoroutineScope,
    kind: MutableState<String>,
    content: MutableState<String>,
    submitting: MutableState<Boolean>,
    jpegB64: MutableState<String?>,
    notice: MutableState<String?>,
    previewBmp: MutableState<android.graphics.Bitmap?>,
    loading: MutableState<Boolean>,
    listError: MutableState<String?>,
    tickets: MutableState<List<FeedbackTicket>>,
) {
    // Any kind other than idea or other falls back to the bug label.
    val prefix = when (kind.value) {
        "idea" -> L("feedback.kindIdea")
        "other" -> L("feedback.kindOther")
        else -> L("feedback.kindBug")
    }
    // For example, kind idea with content "  crash  " gives "[<idea label>] crash"; with only
    // an image, the message is the bracketed prefix and a trailing space.
    val msg = "[$prefix] ${content.value.trim()}"
    submitting.value = true
    scope.launch {
        runCatching { ApiClient.submitFeedback(message = msg, jpegBase64 = jpegB64.value) }
            .onSuccess {
                notice.value = L("feedback.submitOK"); content.value = ""; jpegB64.value = null; previewBmp.value = null
                feedbackScreenLoad(scope, loading, listError, tickets)
            }
            .onFailure { notice.value = Lf("feedback.submitFail", friendlyMessage(it)) }
        // Runs after either branch, which re-enables the button; while submitting is true the
        // button is disabled, so a second tap cannot send a duplicate.
        submitting.value = false
    }
}

// stored is the attachment key taken from a ticket card, and the bytes that come back are
// decoded for the preview dialog.
internal fun openAttachment(
    scope: CoroutineScope,
    attachmentPreview: MutableState<android.graphics.Bitmap?>,
    notice: MutableState<String?>,
    stored: String,
) {
    scope.launch {
        runCatching { ApiClient.feedbackAttachment(stored) }
            .onSuccess { bytes ->
                attachmentPreview.value = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
            .onFailure { notice.value = Lf("feedback.imageFail", friendlyMessage(it)) }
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
                    text = if (answered) L("feedback.statusAnswered") else L("feedback.statusOpen"),
                    kind = if (answered) BadgeKind.Green else BadgeKind.Orange
                )
            }
            Spacer(Modifier.height(6.dp))
            // A null message shows as empty text, not the word null.
            Text(t.message ?: "", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)

            // 附件
            t.attachments.forEach { att ->
                att.stored?.let { stored ->
                    TextButton(onClick = FeedbackTicketCardOnImageLambda(onImage, stored)) {
                        with(FeedbackTicketCardNameText(att)) { invoke() }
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

/*
 * Renders the feedback form: a row of kind toggles, a multi-line text field, an optional image
 * with thumbnail, and a submit button. Every piece of state is a caller-owned MutableState, so the
 * form only reads and writes those holders, and the thumbnail and remove button appear only while
 * previewBmp is non-null. Submitting runs in the caller's scope, sends the kind, trimmed text and
 * any base64 image, then clears the form and calls loadFeedback with the shared loading, listError
 * and tickets holders so the ticket list refreshes.
 */
package cn.melnedor.pa.ui.screens

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.FeedbackTicket
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun FeedbackContent(
    canSubmit: Boolean,
    kinds: List<Pair<String, String>>,
    kind: MutableState<String>,
    content: MutableState<String>,
    pickImage: ManagedActivityResultLauncher<String, Uri>,
    previewBmp: MutableState<Bitmap?>,
    jpegB64: MutableState<String>,
    submitting: MutableState<Boolean>,
    scope: CoroutineScope,
    notice: MutableState<String>,
    loading: MutableState<Boolean>,
    listError: MutableState<String>,
    tickets: MutableState<List<FeedbackTicket>>,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(L("feedback.kindLabel"), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Each pair is (key, label). The key equal to kind.value draws as a filled Button, and
            // the rest draw as outlined buttons that select their key. If kind.value matches no
            // key, no button looks chosen.
            for ((k, label) in kinds) {
                if (k == kind.value) {
                    Button(onClick = { /* 当前类型保持选中 */ }, content = { Text(label) })
                } else {
                    OutlinedButton(onClick = { kind.value = k }, content = { Text(label) })
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = content.value,
            onValueChange = { content.value = it },
            modifier = Modifier.fillMaxWidth().heightIn(min = 150.dp),
            placeholder = { Text(L("feedback.placeholder")) },
            minLines = 5,
        )

        Spacer(Modifier.height(12.dp))
        OutlinedButton(
            onClick = { pickImage.launch("image/*") },
            content = { Text(if (previewBmp.value == null) L("feedback.addImage") else L("feedback.changeImage")) },
        )
        previewBmp.value?.let { bmp ->
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Image(bitmap = bmp.asImageBitmap(), contentDescription = null, modifier = Modifier.size(68.dp))
                // Clears the thumbnail and the encoded payload together, so a removed image is not
                // sent on the next submit.
                TextButton(onClick = { previewBmp.value = null; jpegB64.value = "" }, content = { Text(L("feedback.removeImage")) })
            }
        }

        Spacer(Modifier.height(8.dp))
        Text(L("feedback.hint"), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(12.dp))
        Button(
            onClick = {
                scope.launch {
                    // Set before the request, so the button disables and shows the spinner. This
                    // stops a second tap from starting a duplicate submission.
                    submitting.value = true
                    notice.value = ""
                    runCatching {
                        // A blank payload, such as "" after removal, sends no image rather than
                        // one empty image.
                        ApiClient.submitFeedback("[${kind.value}] ${content.value.trim()}", jpegB64.value.takeIf { it.isNotBlank() })
                    }.onSuccess {
                        notice.value = L("feedback.submitOK")
                        // The form is reset only on success. On failure the text and image stay,
                        // so the user can retry.
                        content.value = ""; previewBmp.value = null; jpegB64.value = ""
                        // loadFeedback launches its own coroutine. This one does not wait for the
                        // list, so submitting drops right after.
                        loadFeedback(scope, loading, listError, tickets)
                    }.onFailure {
                        notice.value = friendlyMessage(it)
                    }
                    // Runs after either outcome, which re-enables the button.
                    submitting.value = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = canSubmit && !submitting.value,
            content = {
                if (submitting.value) CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
                else Text(L("feedback.submit"))
            },
        )
        Spacer(Modifier.height(24.dp))
    }
}

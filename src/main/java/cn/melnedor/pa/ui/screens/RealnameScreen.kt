/*
 * Real-name capture after sign-in (route realname): name + ID number verified at once through ApiClient.realname, or,
 * when the ID check cannot pass, a manual request that a site admin reviews (its latest state shown on entry).
 * Either way the session's user is re-read, so AppRoot moves a verified user on.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.RealnameApplication
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * One busy flag and one error slot serve both submit paths through run(). The ID path ends by
 * refreshing the session's access and calling onCompleted. The manual path only stores the
 * returned application in manual, which changes the status block below. onBack leaves without
 * submitting anything.
 */
@Composable
fun RealnameScreen(session: SessionViewModel, onBack: () -> Unit, onCompleted: () -> Unit) {
    // Fields start blank on each entry. name feeds both the ID check and the manual request, so a
    // manual request also needs a name.
    var name by remember { mutableStateOf("") }
    var idNumber by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf("") }
    // While true, both submit buttons are disabled and the first button shows the loading text, so
    // only one request runs at a time.
    var busy by remember { mutableStateOf(false) }
    // Holds either a local validation message or a server failure from run(). Starting a new
    // request clears it; editing a field does not.
    var error by remember { mutableStateOf<String?>(null) }
    // 最近一次人工实名申请（pending / approved / rejected）
    var manual by remember { mutableStateOf<RealnameApplication?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the latest manual application is fetched once per entry. A failure is
    // swallowed and leaves manual null, which shows no status and keeps the manual form visible.
    LaunchedEffect(Unit) { manual = runCatching { ApiClient.realnameRequestLatest() }.getOrNull() }

    // busy is set and error cleared before the block runs, and finally resets busy even after a
    // failure. Because a throwing call stops the block, onCompleted is reached only when both
    // realname and refreshAccess return normally.
    fun run(block: suspend () -> Unit) {
        scope.launch {
            busy = true; error = null
            try { block() } catch (e: Exception) { error = e.friendlyMessage() } finally { busy = false }
        }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp)) {
        Text(L("realname.title"), style = MaterialTheme.typography.headlineSmall)
        Text(L("realname.desc"), Modifier.padding(vertical = 12.dp), style = MaterialTheme.typography.bodyMedium)
        OutlinedTextField(name, { name = it }, label = { Text(L("realname.name")) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        // The ID number is upper-cased with the root locale as it is typed, so "12ab" is held and
        // sent as "12AB" whatever the device language.
        OutlinedTextField(idNumber, { idNumber = it.uppercase(Locale.ROOT) }, label = { Text(L("realname.idNumber")) }, singleLine = true, modifier = Modifier.fillMaxWidth().padding(top = 10.dp))
        Button(
            onClick = {
                when {
                    // The checks run in order, so with both fields blank only the name message
                    // shows. No request is made until both fields are non-blank.
                    name.isBlank() -> error = L("auth.realNameRequired")
                    idNumber.isBlank() -> error = L("auth.idRequired")
                    else -> run { ApiClient.realname(name.trim(), idNumber.trim()); session.refreshAccess(); onCompleted() }
                }
            },
            enabled = !busy, modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        ) { Text(if (busy) L("common.loading") else L("realname.submit")) }
        // A failure from the manual request also lands here, under the first button.
        error?.let { Text(it, Modifier.padding(top = 12.dp), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }

        // 人工审核：身份证核验无法通过时，以上方姓名提交，由管理员认证。
        Text(L("realname.manualTitle"), Modifier.padding(top = 28.dp), style = MaterialTheme.typography.titleMedium)
        Text(L("realname.manualHint"), Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.bodySmall)
        // With no application, or a status other than these three, nothing is shown.
        when (manual?.status) {
            "pending" -> Text(L("realname.manualPending"), color = MaterialTheme.colorScheme.primary)
            "approved" -> Text(L("realname.manualApproved"), color = MaterialTheme.colorScheme.primary)
            "rejected" -> Text(L("realname.manualRejected") + (manual?.note?.let { "：$it" } ?: ""), color = MaterialTheme.colorScheme.error)
        }
        // A null application also passes this test. So the form appears when nothing was filed or
        // the last request was rejected, letting a rejected user apply again.
        if (manual?.status != "pending" && manual?.status != "approved") {
            OutlinedTextField(reason, { reason = it }, label = { Text(L("realname.manualReason")) }, modifier = Modifier.fillMaxWidth())
            Text(L("realname.manualNameNote"), style = MaterialTheme.typography.labelMedium)
            // On success the returned application replaces manual; a pending result then hides
            // this form. The reason is trimmed and may be empty.
            OutlinedButton(
                onClick = {
                    if (name.isBlank()) error = L("auth.realNameRequired")
                    else run { manual = ApiClient.realnameRequestSubmit(name.trim(), reason.trim()) }
                },
                enabled = !busy, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            ) { Text(L("realname.manualSubmit")) }
        }
        // Only navigates away; nothing typed is kept or sent.
        TextButton(onClick = onBack, modifier = Modifier.padding(top = 12.dp)) { Text(L("realname.later")) }
    }
}

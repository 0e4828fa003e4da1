/*
 * The site admin's quota review: applications filtered by status (pending / approved / rejected /
 * all), a shared review note, and per application approve or reject (AdminQuotaItemsBlock). After
 * a review the list reloads with the same filter and the session's pending badge follows.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.QuotaApplication
import cn.melnedor.pa.network.friendlyMessage
import cn.melnedor.pa.ui.components.BadgeChip
import cn.melnedor.pa.ui.components.BadgeKind
import cn.melnedor.pa.ui.components.EmptyState
import cn.melnedor.pa.ui.components.ErrorState
import cn.melnedor.pa.ui.components.NeoAlertDialog
import cn.melnedor.pa.ui.components.NeoBtnSize
import cn.melnedor.pa.ui.components.NeoBtnStyle
import cn.melnedor.pa.ui.components.NeoButton
import cn.melnedor.pa.ui.components.SectionCard
import cn.melnedor.pa.ui.theme.NeoBlue
import kotlinx.coroutines.launch

/** Status filter values with their chip labels. */
private val QUOTA_STATUSES = listOf("pending" to "adminquota.pending", "approved" to "adminquota.approved",
    "rejected" to "adminquota.rejected", "all" to "adminquota.all")

/** 额度审核：按状态筛选额度申请，填写审核说明后批准或拒绝。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AdminQuotaScreen(session: SessionViewModel, nav: NavHostController) {
    val scope = rememberCoroutineScope()
    val items = remember { mutableStateOf<List<QuotaApplication>>(emptyList()) }
    val status = remember { mutableStateOf("pending") }
    val loading = remember { mutableStateOf(true) }
    val errorMsg = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    // "" means none, for the busy row and the toast alike.
    val busyId = remember { mutableStateOf("") }
    val toast = remember { mutableStateOf("") }

    LaunchedEffect(status.value) { loadAdminQuotaApplications(loading, errorMsg, items, status.value) }

    Scaffold(
        topBar = { TopAppBar(title = { Text(L("adminquota.title")) }, navigationIcon = { AdminBackButton(nav)() }) },
    ) { p ->
        Column(Modifier.fillMaxSize().padding(p).padding(horizontal = 16.dp)) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                QUOTA_STATUSES.forEach { (st, key) ->
                    FilterChip(selected = status.value == st, onClick = { status.value = st }, label = { Text(L(key)) })
                }
            }
            OutlinedTextField(
                value = note.value, onValueChange = { note.value = it },
                placeholder = { Text(L("adminquota.notePh")) }, modifier = Modifier.fillMaxWidth(),
            )
            when {
                loading.value -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = NeoBlue) }
                errorMsg.value.isNotEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    ErrorState(errorMsg.value, onRetry = { scope.launch { loadAdminQuotaApplications(loading, errorMsg, items, status.value) } })
                }
                items.value.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    EmptyState(title = L("adminquota.emptyTitle"), subtitle = L("adminquota.emptySub"))
                }
                else -> LazyColumn(
                    Modifier.fillMaxSize().padding(vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = AdminQuotaItemsBlock(items, busyId, scope, note, session, toast, loading, errorMsg, status),
                )
            }
        }
    }

    if (toast.value.isNotEmpty()) {
        NeoAlertDialog(
            onDismissRequest = { toast.value = "" },
            confirmButton = { TextButton(onClick = { toast.value = "" }) { Text(L("common.ok")) } },
            text = { Text(toast.value) },
        )
    }
}

/** Loads the applications with [status] into [items]; a failure shows in [errorMsg]. */
internal suspend fun loadAdminQuotaApplications(
    loading: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    items: MutableState<List<QuotaApplication>>,
    status: String,
) {
    loading.value = true; errorMsg.value = ""
    runCatching { ApiClient.adminQuotaApplications(status).applications }
        .onSuccess { items.value = it }
        .onFailure { errorMsg.value = friendlyMessage(it) }
    loading.value = false
}

/**
 * One quota application: applicant, quota type, limits at application, reason and status; a
 * pending one offers approve and reject, each sent with the shared [note].
 */
@Composable
internal fun QuotaAppRow(application: QuotaApplication, note: String, busy: Boolean, onAct: (String) -> Unit) {
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(application.name?.ifBlank { null } ?: application.email.orEmpty(), style = MaterialTheme.typography.titleMedium)
                Text(application.email.orEmpty(), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            when (application.status) {
                "approved" -> BadgeChip(L("adminquota.statusApproved"), BadgeKind.Green)
                "rejected" -> BadgeChip(L("adminquota.statusRejected"), BadgeKind.Gray)
                else -> BadgeChip(L("adminquota.statusPending"), BadgeKind.Orange)
            }
        }
        val small = MaterialTheme.typography.bodySmall
        val dim = MaterialTheme.colorScheme.onSurfaceVariant
        Text(L(when (application.quotaType) { "chat" -> "adminquota.typeChat"; "eval" -> "adminquota.typeEval"; else -> "adminquota.typeOther" }), style = small)
        Text(Lf("adminquota.atApply", application.evalLimitAtApply ?: "-", application.chatLimitAtApply ?: "-"), style = small, color = dim)
        application.reason?.takeIf { it.isNotEmpty() }?.let { Text("${L("adminquota.reason")}：$it", style = small, color = dim) }
        application.reviewer?.let { Text(Lf("adminquota.reviewer", it), style = small, color = dim) }
        application.note?.takeIf { it.isNotEmpty() }?.let { Text(Lf("adminquota.note", it), style = small, color = dim) }
        if (application.status == "pending") {
            Row(Modifier.padding(top = 8.dp)) {
                NeoButton(L("adminquota.approve"), onClick = QuotaApproveAction(onAct), size = NeoBtnSize.SMALL, enabled = !busy, loading = busy)
                Spacer(Modifier.width(8.dp))
                NeoButton(L("adminquota.reject"), onClick = QuotaRejectAction(onAct), style = NeoBtnStyle.OUTLINE, size = NeoBtnSize.SMALL, enabled = !busy)
            }
        }
    }
}

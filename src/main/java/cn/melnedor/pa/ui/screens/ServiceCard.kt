/*
 * One service or coaching request as a card, shared by the home screen's services view and the
 * mentoring tab: the project (or the unnamed label), who asked and when, the question, and the
 * request's status as a row of chips. Tapping another chip sends that status through
 * ApiClient.updateService and then calls onChanged, so the caller reloads its list; a failed
 * update only shows a short toast.
 */
package cn.melnedor.pa.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.ServiceRequest
import cn.melnedor.pa.network.friendlyMessage
import cn.melnedor.pa.ui.components.SectionCard
import kotlinx.coroutines.launch

// 服务请求的状态与其文案；没有状态的请求算作待初审
private val SERVICE_STATUSES = listOf("pending" to "svc.pending", "diligence" to "svc.diligence", "follow" to "svc.follow", "served" to "svc.served", "paused" to "svc.paused")

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ServiceCard(req: ServiceRequest, onChanged: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // While an update runs every chip is disabled, so a second tap cannot race the first.
    var busy by remember { mutableStateOf(false) }
    SectionCard {
        Text(req.project?.takeIf { it.isNotBlank() } ?: L("services.unnamed"), style = MaterialTheme.typography.titleMedium)
        Text(Lf("services.recipient", req.email.orEmpty()), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        req.ts?.let { Text(Lf("mentoring.sentAt", it.take(16)), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium) }
        req.question?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            SERVICE_STATUSES.forEach { (st, key) ->
                val selected = (req.status ?: "pending") == st
                FilterChip(selected = selected, enabled = !busy, label = { Text(L(key)) }, onClick = {
                    if (!selected) {
                        busy = true
                        scope.launch {
                            runCatching { ApiClient.updateService(req.ts.orEmpty(), st) }
                                .onSuccess { onChanged() }
                                .onFailure { Toast.makeText(context, it.friendlyMessage(), Toast.LENGTH_SHORT).show() }
                            busy = false
                        }
                    }
                })
            }
        }
    }
}

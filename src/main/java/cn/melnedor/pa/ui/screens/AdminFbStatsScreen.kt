/*
 * Evaluation quality for a site admin: per scene, the reports voted useful and not useful and the
 * useful rate, under a title that counts all feedback.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.FbStatsResponse
import cn.melnedor.pa.ui.components.EmptyState
import cn.melnedor.pa.ui.components.ErrorState
import cn.melnedor.pa.ui.components.SectionCard
import cn.melnedor.pa.ui.theme.neoBlueLight

@Composable
fun AdminFbStatsScreen(session: SessionViewModel, nav: NavHostController) {
    var stats by remember { mutableStateOf<FbStatsResponse?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var attempt by remember { mutableStateOf(0) }

    LaunchedEffect(attempt) {
        error = null
        runCatching { ApiClient.adminFbStats() }.onSuccess { stats = it }.onFailure { error = it.message }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stats?.let { Lf("fb.titleTotal", it.total) } ?: L("fb.title")) },
                navigationIcon = { AdminBackButton(nav)() })
        },
    ) { p ->
        val s = stats
        when {
            error != null -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                ErrorState(error!!, onRetry = { attempt++ })
            }
            s == null -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                CircularProgressIndicator(color = neoBlueLight)
            }
            s.rows.isEmpty() -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                EmptyState(title = L("fb.title"), subtitle = L("fb.emptySub"))
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(p).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item { Text(L("fb.cardSub"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
                items(s.rows) { r ->
                    SectionCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(r.scene, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.weight(1f))
                            Text("${(r.rate * 100).toInt()}%", style = MaterialTheme.typography.titleMedium)
                        }
                        Text("👍 ${r.useful} · 👎 ${r.useless}", color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

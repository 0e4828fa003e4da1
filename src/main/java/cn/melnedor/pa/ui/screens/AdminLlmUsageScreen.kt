/*
 * LLM cost for a site admin: the totals of the last days the server reports, then the calls and
 * tokens by purpose and per day (the last seven days).
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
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
import cn.melnedor.pa.network.LlmUsageResponse
import cn.melnedor.pa.ui.components.ErrorState
import cn.melnedor.pa.ui.components.SectionCard
import cn.melnedor.pa.ui.theme.neoBlueLight

@Composable
fun AdminLlmUsageScreen(session: SessionViewModel, nav: NavHostController) {
    var usage by remember { mutableStateOf<LlmUsageResponse?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var attempt by remember { mutableStateOf(0) }

    LaunchedEffect(attempt) {
        error = null
        runCatching { ApiClient.adminLlmUsage() }.onSuccess { usage = it }.onFailure { error = it.message }
    }

    Scaffold(topBar = { TopAppBar(title = { Text(L("llm.title")) }, navigationIcon = { AdminBackButton(nav)() }) }) { p ->
        val u = usage
        when {
            error != null -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                ErrorState(error!!, onRetry = { attempt++ })
            }
            u == null -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                CircularProgressIndicator(color = neoBlueLight)
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(p).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    SectionCard {
                        Text(Lf("llm.daysTitle", u.days), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        UsageLine(L("llm.total"), u.total.calls, u.total.inTokens, u.total.outTokens)
                    }
                }
                item {
                    SectionCard {
                        Text(L("llm.byPurpose"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        u.byPurpose.forEach { UsageLine(it.purpose, it.calls, it.inTokens, it.outTokens) }
                    }
                }
                item {
                    SectionCard {
                        Text(L("llm.byDay"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        u.daily.takeLast(7).forEach { UsageLine(it.date, it.calls, it.inTokens, it.outTokens) }
                    }
                }
            }
        }
    }
}

/** One line of usage: its name, the calls, and the tokens in and out. */
@Composable
private fun UsageLine(name: String, calls: Int, inTokens: Int, outTokens: Int) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("$name · ${Lf("llm.callsFmt", calls)}", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Text(Lf("llm.tokensFmt", inTokens, outTokens), color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)
    }
}

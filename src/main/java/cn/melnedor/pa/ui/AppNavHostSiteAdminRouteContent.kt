/*
 * The site-admin route's content: the data funnel, each stage with its count and its rate of the
 * first stage, as the server counts them.
 */
package cn.melnedor.pa.ui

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
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.FunnelStage
import cn.melnedor.pa.ui.components.ErrorState
import cn.melnedor.pa.ui.components.SectionCard
import cn.melnedor.pa.ui.screens.AdminBackButton
import cn.melnedor.pa.ui.theme.neoBlueLight

internal class AppNavHostSiteAdminRouteContent(
    private val session: SessionViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke() {
        var stages by remember { mutableStateOf<List<FunnelStage>?>(null) }
        var error by remember { mutableStateOf<String?>(null) }
        var attempt by remember { mutableStateOf(0) }

        LaunchedEffect(attempt) {
            error = null
            runCatching { ApiClient.adminFunnel() }.onSuccess { stages = it }.onFailure { error = it.message }
        }

        Scaffold(topBar = { TopAppBar(title = { Text(L("funnel.title")) }, navigationIcon = { AdminBackButton(navController)() }) }) { p ->
            val list = stages
            when {
                error != null -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                    ErrorState(error!!, onRetry = { attempt++ })
                }
                list == null -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                    CircularProgressIndicator(color = neoBlueLight)
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(p).padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(list, key = { it.key }) { s ->
                        SectionCard {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(s.label, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier.weight(1f))
                                Text("${s.count} · ${(s.rate * 100).toInt()}%", style = MaterialTheme.typography.titleMedium)
                            }
                        }
                    }
                }
            }
        }
    }
}

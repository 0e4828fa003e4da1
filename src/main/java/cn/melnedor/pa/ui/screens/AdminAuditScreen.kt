/*
 * The audit log for a site admin: the admin actions the server recorded, newest first, each with
 * its time, actor and detail.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import cn.melnedor.pa.network.AuditItem
import cn.melnedor.pa.ui.components.ErrorState
import cn.melnedor.pa.ui.components.SectionCard
import cn.melnedor.pa.ui.theme.neoBlueLight

@Composable
fun AdminAuditScreen(session: SessionViewModel, nav: NavHostController) {
    var items by remember { mutableStateOf<List<AuditItem>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var attempt by remember { mutableStateOf(0) }

    LaunchedEffect(attempt) {
        error = null
        runCatching { ApiClient.adminAuditLog() }.onSuccess { items = it }.onFailure { error = it.message }
    }

    Scaffold(topBar = { TopAppBar(title = { Text(L("audit.title")) }, navigationIcon = { AdminBackButton(nav)() }) }) { p ->
        val list = items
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
                items(list) { a ->
                    SectionCard {
                        Text(a.action.orEmpty(), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                        Text(listOfNotNull(a.ts, a.actor).joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                        a.detail?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                    }
                }
            }
        }
    }
}

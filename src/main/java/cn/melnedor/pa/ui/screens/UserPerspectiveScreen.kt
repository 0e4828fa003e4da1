/*
 * One user's perspective for an admin: the projects that [owner] owns, taken from the admin
 * project list, each opening the project screen, which an admin who is no member sees read-only.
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
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.ui.components.EmptyState
import cn.melnedor.pa.ui.components.ErrorState
import cn.melnedor.pa.ui.components.NeoCard
import cn.melnedor.pa.ui.theme.neoBlueLight

@Composable
fun UserPerspectiveScreen(session: SessionViewModel, owner: String, nav: NavHostController) {
    var projects by remember { mutableStateOf<List<Project>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var attempt by remember { mutableStateOf(0) }

    LaunchedEffect(owner, attempt) {
        error = null
        runCatching { ApiClient.adminProjects() }
            .onSuccess { all -> projects = all.filter { it.owner.equals(owner, ignoreCase = true) } }
            .onFailure { error = it.message }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text(L("usermgmt.eagleView")) }, navigationIcon = { AdminBackButton(nav)() })
        },
    ) { p ->
        val list = projects
        when {
            error != null -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                ErrorState(error!!, onRetry = { attempt++ })
            }
            list == null -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                CircularProgressIndicator(color = neoBlueLight)
            }
            list.isEmpty() -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                EmptyState(title = L("perspective.emptyTitle"), subtitle = Lf("perspective.emptySub", owner))
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(p).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item { Text(Lf("usermgmt.count", list.size), color = MaterialTheme.colorScheme.onSurfaceVariant) }
                items(list, key = { it.id }) { pr ->
                    NeoCard(onClick = { nav.navigate("project/${pr.id}") }) {
                        Text(pr.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        Text(listOfNotNull(pr.stage, pr.status, pr.updated).filter { it.isNotBlank() }.joinToString(" · "),
                            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

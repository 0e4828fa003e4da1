/*
 * The founder profile: the profile text built from the user's projects and when it was made, with
 * a button that regenerates it through FounderProfileRefresh. No text yet shows how to get one.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.friendlyMessage
import cn.melnedor.pa.ui.components.EmptyState
import cn.melnedor.pa.ui.components.MarkdownText
import kotlinx.coroutines.launch

/** 创始人画像：查看与重新生成。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FounderProfileScreen(session: SessionViewModel, nav: NavHostController) {
    val text = remember { mutableStateOf<String?>(null) }
    val ts = remember { mutableStateOf<String?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    val refreshing = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) {
        runCatching { ApiClient.founderProfile() }
            .onSuccess { text.value = it.text; ts.value = it.ts }
            .onFailure { err.value = friendlyMessage(it) }
    }
    Scaffold(topBar = { TopAppBar(title = { Text(L("profile.title")) }, navigationIcon = { NavBackIconSlot(nav)() }) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            val t = text.value
            if (t.isNullOrBlank()) EmptyState(title = L("profile.title"), subtitle = L("profile.emptySub"))
            else MarkdownText(t, MaterialTheme.colorScheme.onSurface)
            ts.value?.let { Text(Lf("profile.updatedAt", it.take(16)), color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium) }
            err.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(enabled = !refreshing.value, onClick = {
                refreshing.value = true; err.value = null
                scope.launch { FounderProfileRefresh(text, ts, err, refreshing) }
            }) { Text(L("profile.refresh")) }
        }
    }
}

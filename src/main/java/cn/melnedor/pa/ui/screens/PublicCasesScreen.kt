/*
 * The case library: evaluation reports their owners made public from the project screen, each with
 * its scene, level, score, conclusion and date. A failed load shows the error with a retry.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.PublicCase
import cn.melnedor.pa.network.friendlyMessage
import cn.melnedor.pa.ui.components.EmptyState
import cn.melnedor.pa.ui.components.ErrorState
import cn.melnedor.pa.ui.components.SectionCard

/** 案例库：公开的评估报告。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublicCasesScreen(session: SessionViewModel, nav: NavHostController) {
    // Holds the last successful load and is not cleared on retry or failure, so rows loaded
    // earlier stay listed below an error.
    val cases = remember { mutableStateOf<List<PublicCase>>(emptyList()) }
    // Non-null means the latest load failed; it takes precedence over the empty-state placeholder.
    val err = remember { mutableStateOf<String?>(null) }
    // Bumped by retry to run the load again.
    val attempt = remember { mutableIntStateOf(0) }
    // Keyed on the attempt counter, so the load runs on first composition and again each time
    // retry increments it; a new key cancels a load still in flight.
    LaunchedEffect(attempt.intValue) {
        // Clearing the old error first means that, while a retry is pending with no cases loaded
        // yet, the empty state is shown instead.
        err.value = null
        // Any exception from the request becomes a readable message via friendlyMessage instead of
        // propagating out of the effect.
        runCatching { ApiClient.publicCases() }
            .onSuccess { cases.value = it }
            .onFailure { err.value = friendlyMessage(it) }
    }
    Scaffold(topBar = { TopAppBar(title = { Text(L("cases.title")) }, navigationIcon = { NavBackIconSlot(nav)() }) }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Copied to a local so the null check smart-casts for the error item below.
            val e = err.value
            // Retry bumps the counter, which restarts the effect above.
            if (e != null) item { ErrorState(Lf("common.loadFail", e)) { attempt.intValue++ } }
            else if (cases.value.isEmpty()) item { EmptyState(title = L("cases.title"), subtitle = L("cases.empty")) }
            items(cases.value) { c ->
                SectionCard {
                    Text(c.title, style = MaterialTheme.typography.titleMedium)
                    // Only present fields join the line: an empty scene counts as missing, score
                    // gets one decimal, the timestamp keeps its first ten characters. Example:
                    // scene "", level "B", score 7.26, ts null gives "B · 7.3".
                    val meta = listOfNotNull(c.scene?.ifEmpty { null }, c.level, c.score?.let { "%.1f".format(it) }, c.ts?.take(10))
                    // No metadata line at all when every field is absent.
                    if (meta.isNotEmpty()) Text(meta.joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium)
                    // Null or blank conclusions are skipped rather than drawn as an empty text.
                    c.conclusion?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                }
            }
        }
    }
}

/*
 * The authorization matrix: one card per user class, one row per eval type; ticking a row grants
 * or withdraws that type for the class and saves at once (AdminMatrixSceneToggle), after which
 * the matrix reloads from the server.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvalTypeOption
import cn.melnedor.pa.network.UserClassInfo
import cn.melnedor.pa.ui.components.EmptyState
import cn.melnedor.pa.ui.components.ErrorState
import cn.melnedor.pa.ui.components.SectionCard
import cn.melnedor.pa.ui.theme.neoBlueLight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun AdminMatrixScreen(session: SessionViewModel, nav: NavHostController) {
    val classes = remember { mutableStateOf<List<UserClassInfo>>(emptyList()) }
    val types = remember { mutableStateOf<List<EvalTypeOption>>(emptyList()) }
    val err = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) { loadAdminMatrix(scope, classes, err, types) }

    Scaffold(
        topBar = { TopAppBar(title = { Text(L("matrix.title")) }, navigationIcon = { AdminBackButton(nav)() }) },
    ) { p ->
        when {
            err.value != null -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                ErrorState(err.value!!, onRetry = { loadAdminMatrix(scope, classes, err, types) })
            }
            // Nothing loaded yet: the catalog of eval types is never empty once loaded.
            types.value.isEmpty() -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                CircularProgressIndicator(color = neoBlueLight)
            }
            classes.value.isEmpty() -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                EmptyState(title = L("matrix.empty"), subtitle = L("matrix.emptySub"))
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(p).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    Text(L("matrix.hint"), color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall)
                }
                items(classes.value, key = UserClassIdSelector) { c ->
                    SectionCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(c.label, style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            Text(Lf("matrix.membersCount", c.members), color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall)
                        }
                        types.value.forEach { t ->
                            val on = t.id in c.scenes
                            Row(
                                modifier = Modifier.fillMaxWidth().toggleable(
                                    value = on, enabled = !busy.value,
                                    onValueChange = { AdminMatrixSceneToggle(c, on, t, scope, busy, classes, err, types)() },
                                ),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Checkbox(checked = on, onCheckedChange = null, enabled = !busy.value)
                                Text(t.label, style = MaterialTheme.typography.bodyLarge)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Loads the user classes and the eval type catalog; a failure of either shows as [err]. */
internal fun loadAdminMatrix(
    scope: CoroutineScope,
    classes: MutableState<List<UserClassInfo>>,
    err: MutableState<String?>,
    types: MutableState<List<EvalTypeOption>>,
) {
    err.value = null
    scope.launch {
        runCatching { ApiClient.adminUserClasses() to ApiClient.adminEvalTypes() }
            .onSuccess { (c, t) -> classes.value = c; types.value = t }
            .onFailure { err.value = it.message }
    }
}

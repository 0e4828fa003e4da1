/*
 * The site admin's review of manual real-name requests: the pending ones, each with approve and
 * reject (RealnameItemContent → RealnameRowContent → reviewRealname). While one review runs every
 * row's buttons are off; afterwards the pending list is fetched again.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.RealnameApplication
import cn.melnedor.pa.network.friendlyMessage
import cn.melnedor.pa.ui.components.EmptyState
import cn.melnedor.pa.ui.components.ErrorState
import cn.melnedor.pa.ui.theme.NeoBlue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 实名申请审核：列出待审核的人工实名申请，逐条通过或拒绝。 */
@Composable
fun AdminRealnameScreen(session: SessionViewModel, nav: NavHostController) {
    val scope = rememberCoroutineScope()
    val items = remember { mutableStateOf<List<RealnameApplication>>(emptyList()) }
    val busyId = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    // "" means no error.
    val errorMsg = remember { mutableStateOf("") }

    LaunchedEffect(Unit) { loadRealnameRequests(loading, errorMsg, items) }

    Scaffold(
        topBar = { TopAppBar(title = { Text(L("profile.realnameReview")) }, navigationIcon = { AdminBackButton(nav)() }) },
    ) { p ->
        when {
            loading.value -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                CircularProgressIndicator(color = NeoBlue)
            }
            errorMsg.value.isNotEmpty() -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                ErrorState(errorMsg.value, onRetry = { scope.launch { loadRealnameRequests(loading, errorMsg, items) } })
            }
            items.value.isEmpty() -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                EmptyState(title = L("adminrealname.empty"), subtitle = "")
            }
            else -> LazyColumn(
                Modifier.fillMaxSize().padding(p).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                val list = items.value
                items(
                    count = list.size,
                    key = { RealnameIdKey(list[it]) },
                    itemContent = { RealnameItemContent(list, scope, busyId, loading, errorMsg, items)(this, it) },
                )
            }
        }
    }
}

/** Loads the pending real-name requests into [items]; a failure shows in [errorMsg]. */
internal suspend fun loadRealnameRequests(
    loading: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    items: MutableState<List<RealnameApplication>>,
) {
    loading.value = true; errorMsg.value = ""
    runCatching { ApiClient.adminRealnameRequests("pending").applications }
        .onSuccess { items.value = it }
        .onFailure { errorMsg.value = friendlyMessage(it) }
    loading.value = false
}

/**
 * Sends [action] ("approve" / "reject") for [app] with its row marked busy; success reloads the
 * pending list, failure shows in [errorMsg].
 */
internal fun reviewRealname(
    scope: CoroutineScope,
    busyId: MutableState<String?>,
    loading: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    items: MutableState<List<RealnameApplication>>,
    app: RealnameApplication,
    action: String,
) {
    busyId.value = app.id
    scope.launch {
        runCatching { ApiClient.adminRealnameReview(app.id, action) }
            .onSuccess { loadRealnameRequests(loading, errorMsg, items) }
            .onFailure { errorMsg.value = friendlyMessage(it) }
        busyId.value = null
    }
}

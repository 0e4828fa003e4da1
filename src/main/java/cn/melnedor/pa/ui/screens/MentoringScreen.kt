/*
 * The Mentoring tab: every service and coaching request as a ServiceCard in an adaptive grid, the
 * same cards as the home screen's services view. A card's status chips update the request and
 * reload session.services, which also drives the tab's badge. AppRoot reloads the list on each
 * route change; staff and board admins see the list, anyone else the locked text.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ServiceRequest
import cn.melnedor.pa.ui.components.EmptyState

/** 辅导 Tab：服务与辅导请求（仅服务人员 / 板块管理员）。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MentoringScreen(session: SessionViewModel, nav: NavHostController) {
    val services by session.services.collectAsState()
    val isStaff by session.isStaff.collectAsState()
    val isBoardAdmin by session.isBoardAdmin.collectAsState()
    Scaffold(topBar = { TopAppBar(title = { Text(L("tab.mentoring")) }) }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) { when {
            !isStaff && !isBoardAdmin -> EmptyState(title = L("mentoring.locked"), subtitle = L("mentoring.lockedSub"))
            services.isEmpty() -> EmptyState(title = L("mentoring.emptyTitle"), subtitle = L("mentoring.emptySub"))
            else -> LazyVerticalGrid(
                GridCells.Adaptive(320.dp), Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                items(
                    count = services.size,
                    key = ServicesItemKeyLookup({ (it as ServiceRequest).id }, services),
                    contentType = ServicesContentTypeLookup(ServicesNullContentType, services),
                    itemContent = { ServicesItemContent(services, session)(this, it) },
                )
            }
        } }
    }
}

/*
 * The admin's user list: every user keyed by email, filtered by a keyword over name, email and
 * phone, and sorted newest first by registration time or last login. Tapping a card loads that
 * user's metrics into a dialog; its buttons set the user's class through a picker dialog (saved at
 * once, then the list reloads) or open the user's perspective.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import cn.melnedor.pa.network.AdminUserInfo
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.UserClassInfo
import cn.melnedor.pa.network.UserMetricsResponse
import cn.melnedor.pa.ui.components.EmptyState
import cn.melnedor.pa.ui.components.ErrorState
import cn.melnedor.pa.ui.components.NeoAlertDialog
import cn.melnedor.pa.ui.components.NeoBadge
import cn.melnedor.pa.ui.components.NeoCard
import cn.melnedor.pa.ui.theme.neoBlueLight
import kotlinx.coroutines.launch

/**
 * Data flows through remembered states. RefreshUsers fills allUsers; the keyword and sort order
 * derive the shown list on each recomposition. Card buttons set the states that open the class
 * picker or metrics dialog.
 */
@Composable
fun UserManagementScreen(session: SessionViewModel, nav: NavHostController) {
    // The full, unfiltered list. Filtering and sorting never change it.
    val allUsers = remember { mutableStateOf<List<AdminUserInfo>>(emptyList()) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Starts true so the spinner shows before the first load finishes.
    val loading = remember { mutableStateOf(true) }
    val keyword = remember { mutableStateOf("") }
    // created / last_login; UserSortMenuItems writes it.
    val sortBy = remember { mutableStateOf("created") }
    // Opens the sort dropdown in the top bar.
    val sortMenu = remember { mutableStateOf(false) }
    // Email of the user whose class is being picked; empty while no picker is open.
    val classTarget = remember { mutableStateOf("") }
    // Fetched once. It labels the badges and fills the picker. If the fetch fails, the list stays
    // empty: badges show raw ids and the picker offers only the none entry.
    val classes = remember { mutableStateOf<List<UserClassInfo>>(emptyList()) }
    // Either this or metricsErr being non-null opens the metrics dialog; both are filled by
    // LoadUserMetricsLauncher.
    val metricsInfo = remember { mutableStateOf<UserMetricsResponse?>(null) }
    val metricsErr = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Remembered so one instance serves the first load, retry and the reload after a class change.
    val refresh = remember { RefreshUsers(allUsers, errorMsg, loading) }

    LaunchedEffect(Unit) {
        // refresh() is called before the classes request is made.
        refresh()
        // A failure here is ignored and classes keeps its empty value.
        runCatching { ApiClient.adminUserClasses() }.onSuccess { classes.value = it }
    }

    // 关键词匹配姓名 / 邮箱 / 手机；按注册时间或最近登录倒序（无时间的排最后）
    val k = keyword.value.trim()
    // A blank keyword keeps everyone. Otherwise a user matches when any non-null name, email or
    // phone contains the trimmed keyword, ignoring case; for example, "ZHANG" matches an email
    // starting with "zhang". In a descending sort, null times count as smallest and go last.
    // Non-null values are compared as text, so the order is chronological only for a sortable
    // format such as ISO timestamps.
    val shown = allUsers.value
        .filter { u -> k.isEmpty() || listOfNotNull(u.name, u.email, u.phone).any { it.contains(k, ignoreCase = true) } }
        .sortedByDescending { if (sortBy.value == "created") it.created else it.lastLogin }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(L("usermgmt.title")) },
                navigationIcon = { AdminBackButton(nav)() },
                actions = {
                    Box {
                        // Any sortBy other than "created" is labelled as last login, matching the
                        // sort selector above.
                        TextButton(onClick = OpenSortMenu(sortMenu)) {
                            Text(if (sortBy.value == "created") L("usermgmt.sortCreated") else L("usermgmt.sortLastLogin"))
                        }
                        DropdownMenu(expanded = sortMenu.value, onDismissRequest = CloseSortMenu(sortMenu)) {
                            // The items run in the dropdown's column scope.
                            with(UserSortMenuItems(sortBy, sortMenu)) { Content() }
                        }
                    }
                },
            )
        },
    ) { p ->
        Column(Modifier.fillMaxSize().padding(p).padding(horizontal = 16.dp)) {
            // Typing filters at once; no request is made.
            OutlinedTextField(value = keyword.value, onValueChange = KeywordSetter(keyword),
                label = { Text(L("usermgmt.search")) }, singleLine = true, modifier = Modifier.fillMaxWidth())
            // Precedence is loading, then error, then empty, then the list. A keyword with no
            // matches shows the same empty state as having no users.
            when {
                loading.value -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    CircularProgressIndicator(color = neoBlueLight)
                }
                errorMsg.value != null -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    // errorMsg is also set by a failed class update, so that failure replaces the
                    // list here too; retry calls the same refresh.
                    ErrorState(errorMsg.value!!, onRetry = refresh)
                }
                shown.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    EmptyState(title = L("usermgmt.emptyTitle"), subtitle = L("usermgmt.emptySub"))
                }
                else -> LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    // Keyed by email, so emails must be unique in the list.
                    items(shown, key = AdminEmailSelector) { u ->
                        NeoCard(onClick = LoadUserMetricsLauncher(scope, u, metricsInfo, metricsErr)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // A null or blank name falls back to the email.
                                Text(u.name?.ifBlank { null } ?: u.email, style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                                // No badge when the user has no class; an id with no known class
                                // shows as the raw id.
                                u.userClass?.let { c -> NeoBadge(classes.value.firstOrNull { it.id == c }?.label ?: c) }
                            }
                            Text(u.email, color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall)
                            // A missing time shows as "-".
                            Text(Lf("usermgmt.regLogin", u.created ?: "-", u.lastLogin ?: "-"),
                                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            Row {
                                // Opens the picker below for this user.
                                TextButton(onClick = SetClassTargetAction(u, classTarget)) { Text(L("usermgmt.userClass")) }
                                TextButton(onClick = NavigateToUserPerspective(nav, u)) { Text(L("usermgmt.eagleBtn")) }
                            }
                        }
                    }
                }
            }
        }
    }

    // 设置用户类别：点选即保存（“无”清除类别），随后刷新列表
    if (classTarget.value.isNotEmpty()) {
        // Shows every known class and then a none entry with an empty id.
        NeoAlertDialog(
            onDismissRequest = { classTarget.value = "" },
            title = { Text(L("usermgmt.userClass")) },
            text = {
                Column {
                    (classes.value.map { it.id to it.label } + ("" to L("usermgmt.classNone"))).forEach { (id, label) ->
                        Text(label, modifier = Modifier.fillMaxWidth().clickable {
                            // The email is read before classTarget is cleared, because clearing it
                            // closes the dialog at once while the coroutine still needs the email.
                            // Choosing none sends an empty id for that email.
                            val email = classTarget.value
                            classTarget.value = ""
                            scope.launch {
                                // On failure the message goes to errorMsg, which turns the main
                                // view into the error state.
                                runCatching { ApiClient.adminUpdateUserClass(email, id) }
                                    .onSuccess { refresh() }
                                    .onFailure { errorMsg.value = it.message }
                            }
                        }.padding(vertical = 12.dp))
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { classTarget.value = "" }) { Text(L("common.cancel")) } },
        )
    }

    // 用户指标：注册与登录时间、实名状态、各项计数
    if (metricsInfo.value != null || metricsErr.value != null) {
        // m is null only when the dialog opened for an error.
        val m = metricsInfo.value
        // Clears both values, which ends the condition that shows this dialog.
        val close = { metricsInfo.value = null; metricsErr.value = null }
        NeoAlertDialog(
            onDismissRequest = close,
            title = { Text(m?.let { it.name.ifBlank { it.email } } ?: L("usermgmt.title")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // With no metrics, only the error text appears.
                    if (m == null) Text(metricsErr.value.orEmpty(), color = MaterialTheme.colorScheme.error)
                    else {
                        // Times are shown as received, without formatting.
                        Text("${L("usermgmt.regTime")}: ${m.registeredAt}")
                        Text("${L("usermgmt.lastLogin")}: ${m.lastLogin}")
                        Text(if (m.idVerified) L("usermgmt.verified") else L("usermgmt.unverified"))
                        // Only keys present in the metrics map are printed, in this fixed order. A
                        // null map prints none of them.
                        listOf("projects" to "usermgmt.mProjects", "evals" to "usermgmt.mEvals", "chats" to "usermgmt.mChats",
                            "messages" to "usermgmt.mMessages", "materials" to "usermgmt.mMaterials").forEach { (key, label) ->
                            m.metrics?.get(key)?.let { Text("${L(label)}: $it") }
                        }
                        // The last-active line appears only when its text is non-empty.
                        if (m.lastActiveText.isNotEmpty()) Text("${L("usermgmt.mLastActive")}: ${m.lastActiveText}")
                    }
                }
            },
            confirmButton = { TextButton(onClick = close) { Text(L("common.close")) } },
        )
    }
}

/*
 * Acts as the app's root composable, turning session state into a top-level route and wrapping all
 * screens in a role-aware navigation shell. It collects state and user from SessionViewModel and
 * navigates to splash, login, noaccess, realname or home once the NavHost has a destination. It
 * narrows the tab list by role flags, derives badge counts from services, unread and pendingCount,
 * and reloads services and notifications on each route change while signed in. It then picks the
 * phone or tablet shell by smallest screen width. Both shells share one AppNavHost and the same
 * swapTab, so tab selection always comes from the current back stack route.
 */
package cn.melnedor.pa.ui

import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import cn.melnedor.pa.auth.SessionState
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import kotlinx.coroutines.delay

/**
 * Fixed display order of the tabs; AppRoot later drops Mentoring and Reports by role, while Home
 * and Profile are never filtered out.
 */
private val TABS = listOf(Tab.Home, Tab.Mentoring, Tab.Reports, Tab.Profile)

/**
 * 应用根：顶层路由守卫 + 壳。
 * - 按最小屏宽选版型：手机 NavigationBar、平板 NavigationRail（竖屏限宽 760dp，横屏铺满）；
 * - 用 Compose `currentBackStackEntryAsState` 驱动选中态，点 Tab 弹到 home 再换。
 */
@Composable
fun AppRoot(navController: NavHostController, session: SessionViewModel, activity: ComponentActivity) {
    // Both values are read on every recomposition and serve as keys for the routing effect below.
    val state = session.state.collectAsState().value
    val user = session.user.collectAsState().value
    // The effect restarts when state, idVerified or email changes. For example, once idVerified
    // becomes true while Authenticated, it reruns and moves the user from realname to home.
    LaunchedEffect(state, user?.idVerified, user?.email) {
        val target = when (state) {
            SessionState.Loading -> "splash"
            SessionState.SignedOut -> "login"
            SessionState.NoAccess -> "noaccess"
            // 登入后未实名认证（非管理员）→ 引导采集真实姓名（已认证则直进首页）
            SessionState.Authenticated ->
                if (user?.idVerified == true || user?.globalRole == "admin") "home" else "realname"
        }
        // 等 NavHost 就绪（currentDestination 非空，最多约 3 秒）再导航。
        var waited = 0
        // Polls every 16 ms: after 187 polls waited is 2992, one more makes it 3008, so at most
        // 188 polls. If there is still no destination after that, it navigates anyway.
        while (navController.currentDestination == null && waited < 3000) { delay(16); waited += 16 }
        // Skipping when already at the target keeps effect restarts from re-navigating to the same
        // screen.
        if (navController.currentDestination?.route != target) {
            navController.navigate(target) {
                // Popping up to the graph root inclusively empties the back stack, so Back cannot
                // return to splash, login or realname.
                popUpTo(0) { inclusive = true }; launchSingleTop = true
            }
        }
    }

    // Tab 按角色收窄
    val isAdmin = session.user.collectAsState().value?.isAdmin() ?: false
    // Board-admin and staff flags come from separate flows; either one can widen the tab set.
    val isBoardAdmin by session.isBoardAdmin.collectAsState()
    val isStaff by session.isStaff.collectAsState()
    // Mentoring needs staff or board admin, and Reports needs admin or board admin. For example, a
    // staff user who is neither admin nor board admin gets Home, Mentoring, Profile.
    val tabs = TABS.filterNot { t ->
        when (t) {
            Tab.Mentoring -> !isStaff && !isBoardAdmin
            Tab.Reports -> !isAdmin && !isBoardAdmin
            else -> false
        }
    }
    val backEntry by navController.currentBackStackEntryAsState()
    // With an empty back stack the route falls back to "home", so the Home tab reads as selected
    // before the NavHost has a destination.
    val currentRoute = backEntry?.destination?.route ?: "home"
    // Only PhoneRoot uses this: the bottom bar hides on non-tab routes such as login or
    // project/{pid}, while the tablet rail always shows.
    val showNav = currentRoute in tabs.map { it.route }.toSet()

    // 徽标：Mentoring = 未完成的服务请求数；Profile = 未读数（无未读时管理员显示待审数）
    val services by session.services.collectAsState()
    // A null status counts as pending. For example, statuses [null, "served", "follow"] give a badge
    // of 2.
    val mentoringBadge = services.count { (it.status ?: "pending") != "served" }
    val unread by session.unread.collectAsState()
    val pendingApps by session.pendingCount.collectAsState()
    // Unread takes precedence, and pending applications appear only for admins with no unread. For
    // example, unread 0, admin, pending 3 shows 3, while unread 2 shows 2 whatever pending is.
    val myBadge = when {
        unread > 0 -> unread
        isAdmin && pendingApps > 0 -> pendingApps
        else -> 0
    }

    // 路由变化且已登录时刷新服务请求与通知
    LaunchedEffect(currentRoute) {
        // The effect is keyed on currentRoute alone, so it runs on route changes, not when state
        // changes by itself.
        if (state == SessionState.Authenticated) {
            session.loadServices()
            session.loadNotifications()
        }
    }

    // Popping to home without removing it keeps home at the stack bottom, so Back from any tab
    // lands on home. launchSingleTop stops a tap on the current tab from pushing a copy. Signed
    // out or without access (the tablet rail shows on login and noaccess too) a tab leads nowhere.
    val swapTab: (Tab) -> Unit = { tab ->
        if (state == SessionState.Authenticated) navController.navigate(tab.route) {
            popUpTo("home") { inclusive = false }; launchSingleTop = true
        }
    }

    // 版型：最小宽度 ≥ 600dp 为平板（Rail），其余为手机（Bar）。只看尺寸，不看横竖。
    val isTablet = LocalConfiguration.current.smallestScreenWidthDp >= 600
    if (isTablet) {
        TabletRoot(navController, session, activity, tabs, currentRoute, mentoringBadge, myBadge, swapTab)
    } else {
        PhoneRoot(navController, session, activity, tabs, showNav, currentRoute, mentoringBadge, myBadge, swapTab)
    }
}

/** 手机版型：内容铺满 + 底部 NavigationBar。 */
@Composable
private fun PhoneRoot(
    navController: NavHostController,
    session: SessionViewModel,
    activity: ComponentActivity,
    tabs: List<Tab>,
    showNav: Boolean,
    currentRoute: String,
    mentoringBadge: Int,
    myBadge: Int,
    swapTab: (Tab) -> Unit,
) {
    Scaffold(
        bottomBar = {
            if (showNav) {
                NavigationBar(
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                ) {
                    tabs.forEach { tab ->
                        NavigationBarItem(
                            selected = currentRoute == tab.route,
                            onClick = { swapTab(tab) },
                            icon = {
                                val b = when (tab) {
                                    // Only Mentoring and Profile carry counts. BadgedBox is used
                                    // only for a positive count, so zero shows a plain icon.
                                    Tab.Mentoring -> mentoringBadge; Tab.Profile -> myBadge
                                    else -> 0
                                }
                                if (b > 0) BadgedBox(badge = { NumBadge(b) }) { Icon(tab.icon, null) }
                                else Icon(tab.icon, null)
                            },
                            label = { Text(tabLabel(tab)) },
                        )
                    }
                }
            }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            AppNavHost(navController, session, activity, Modifier.fillMaxSize())
        }
    }
}

/** 平板版型：左侧 NavigationRail + 内容限宽居中（横屏不限宽）。 */
@Composable
private fun TabletRoot(
    navController: NavHostController,
    session: SessionViewModel,
    activity: ComponentActivity,
    tabs: List<Tab>,
    currentRoute: String,
    mentoringBadge: Int,
    myBadge: Int,
    swapTab: (Tab) -> Unit,
) {
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Unlike the phone bar, the rail is drawn on every route, including login and splash.
        NavigationRail(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ) {
            // Filling the rail's height and centering vertically keeps the tab items grouped in
            // the middle of the rail.
            Column(
                Modifier.fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                tabs.forEach { tab ->
                    NavigationRailItem(
                        selected = currentRoute == tab.route,
                        onClick = { swapTab(tab) },
                        icon = {
                            val b = when (tab) {
                                Tab.Mentoring -> mentoringBadge; Tab.Profile -> myBadge
                                else -> 0
                            }
                            if (b > 0) BadgedBox(badge = { NumBadge(b) }) { Icon(tab.icon, null) }
                            else Icon(tab.icon, null)
                        },
                        label = { Text(tabLabel(tab)) },
                    )
                }
            }
        }
        // weight(1f) gives the content all the row width left after the rail.
        Box(
            Modifier.weight(1f).fillMaxHeight(),
            contentAlignment = Alignment.TopCenter,
        ) {
            val inner = Modifier.fillMaxSize()
            // Orientation is read apart from isTablet, so rotating a tablet changes only the width
            // cap, never the layout type.
            val landscape = LocalConfiguration.current.orientation ==
                Configuration.ORIENTATION_LANDSCAPE
            // 横屏铺满；竖屏限宽 760dp。
            val frame = if (landscape) inner else Modifier.widthIn(max = 760.dp).fillMaxHeight()
            Box(frame, contentAlignment = Alignment.TopStart) {
                AppNavHost(navController, session, activity, Modifier.fillMaxSize())
            }
        }
    }
}

/**
 * Declares every route on one graph shared by both shells. startDestination "splash" matches the
 * Loading target, and project/{pid} and userpersp/{owner} carry path arguments that are left for
 * their screens to read.
 */
@Composable
private fun AppNavHost(
    navController: NavHostController,
    session: SessionViewModel,
    activity: ComponentActivity,
    modifier: Modifier,
) {
    NavHost(navController = navController, startDestination = "splash", modifier = modifier) {
        // Each route runs through its route class (gate, path arguments).
        composable("splash", content = SplashDestination.content)
        composable("login") { AppNavHostAuthRoute(session)(this, it) }
        composable("home") { AppNavHostHomeRoute(session, navController)(this, it) }
        composable("mentoring") { AppNavHostMentoringRoute(session, navController)(this, it) }
        composable("noaccess") { NoAccessRoute(session, navController)(this, it) }
        composable("realname") { with(AppNavHostRealnameRoute(session, navController)) { invoke(it) } }
        composable("profile") { ProfileRoute(session, navController, activity)(this, it) }
        composable("acctsec") { with(AppNavHostAccountSecurityRoute(session, navController)) { invoke(it) } }
        composable("project/{pid}") { ProjectRoute(session, navController)(this, it) }
        composable("adminpending") { AppNavHostAdminPendingRoute(session, navController)(this, it) }
        composable("adminquota") { AppNavHostAdminQuotaRoute(session, navController)(this, it) }
        composable("adminrealname") { AppNavHostAdminRealnameRoute(session, navController)(this, it) }
        composable("reports") { ReportsRoute(session, navController)(this, it) }
        composable("notifications") { NotificationsRoute(session, navController)(this, it) }
        composable("feedback") { AppNavHostFeedbackRoute(session, navController)(this, it) }
        composable("adminfeedback") { RequireSiteAdmin(session) { AppNavHostAdminFeedbackContent(session, navController)() } }
        composable("usermgmt") { UserManagementRoute(session, navController)(this, it) }
        composable("userclasses") { UserClassesContent(session, navController)() }
        composable("userpersp/{owner}") { AppNavHostUserPerspectiveRoute(session, navController)(this, it) }
        composable("matrix") { with(AppNavHostAdminMatrixRoute(session, navController)) { invoke(it) } }
        composable("llmusage") { with(AppNavHostAdminLlmUsageRoute(session, navController)) { invoke(it) } }
        composable("auditlog") { RequireSiteAdmin(session) { AppNavHostAdminAuditContent(session, navController)() } }
        composable("funnel") { with(AppNavHostSiteAdminRoute(session, navController)) { invoke(it) } }
        composable("fbstats") { AppNavHostAdminFbStatsRoute(session, navController)(this, it) }
        composable("mentorinbox") { with(AppNavHostMentorInboxRoute(session, navController)) { invoke(it) } }
        composable("founderprofile") { AppNavHostFounderProfileRoute(session, navController)(this, it) }
        composable("mentorcard") { AppNavHostMentorCardRoute(session, navController)(this, it) }
        composable("cases") { AppNavHostPublicCasesRoute(session, navController)(this, it) }
    }
}

/**
 * Shown as the start destination and whenever the session state is Loading, as a centered spinner
 * in the primary color.
 */
@Composable
internal fun SplashScreen() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
    }
}

/** The tabs in AppRoot's fixed order, each with its route and icon. */
enum class Tab(val route: String, val icon: ImageVector) {
    Home("home", Icons.Filled.Home),
    Mentoring("mentoring", Icons.Filled.School),
    Reports("reports", Icons.Filled.Assessment),
    Profile("profile", Icons.Filled.Person),
}

/** The tab's label in the current language (tab.* keys). */
fun tabLabel(tab: Tab): String = L("tab." + tab.name.lowercase())

/** The count on a tab icon; past 99 it reads 99+. */
@Composable
fun NumBadge(count: Int) {
    Badge { Text(if (count > 99) "99+" else count.toString()) }
}

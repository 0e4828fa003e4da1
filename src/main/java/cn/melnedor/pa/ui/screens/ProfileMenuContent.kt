/*
 * Builds the profile screen's menu as the content of a column: the caller invokes an instance
 * with its ColumnScope from inside the column. Rows come
 * in a fixed order and are separated by dividers. Some rows appear only for certain callers: those
 * with canManageUsers, admin or pa_admin users, admins alone, a non-empty mentor inbox, or the CN
 * edition. The caller supplies every state holder. Reading them during composition makes the menu
 * recompose when they change, and the click handlers write back to the caller's showTheme,
 * showLang and showDeleteConfirm flags.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Shield
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.AppEdition
import cn.melnedor.pa.network.MentorInboxItem
import cn.melnedor.pa.network.User
import cn.melnedor.pa.ui.components.RowCard
import cn.melnedor.pa.ui.theme.NeoTheme
import kotlinx.coroutines.CoroutineScope

// 统一菜单行卡片容器。
internal class ProfileMenuContent(
    val canManageUsers: Boolean,
    val nav: NavHostController,
    val showTheme: MutableState<Boolean>,
    val scope: CoroutineScope,
    val context: Context,
    val user: State<User?>,
    val isPaAdmin: State<Boolean>,
    val pendingCount: State<Int>,
    val quotaPendingCount: State<Int>,
    val feedbackOpen: MutableState<Int>,
    val showLang: MutableState<Boolean>,
    val session: SessionViewModel,
    val showDeleteConfirm: MutableState<Boolean>,
) {
    /**
     * The caller calls this from its column content, passing the column's receiver as
     * columnScope.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Makes the column scope the receiver for the calls below, as it would be inside an
        // ordinary ColumnScope lambda.
        with(columnScope) {
            // 「我的项目」
            MenuRow(
                icon = Icons.AutoMirrored.Filled.List, title = L("home.myProjects"),
                onClick = NavigateToHome(nav),
            )
            // Each row after the first gets its own leading divider, and each conditional block
            // carries its dividers with it. A skipped block therefore leaves no doubled or
            // dangling divider.
            DividerInCard()
            // 主题选择
            MenuRow(
                icon = Icons.Filled.Palette,
                title = L("theme.title"),
                onClick = ShowThemeAction(showTheme),
                value = L("theme.${NeoTheme.current.id}"),
            )
            // 导师工作台：仅收件箱非空时显示
            val pendingInbox = remember { mutableStateOf<List<MentorInboxItem>>(emptyList()) }
            // Keyed on Unit, so the load runs once each time this content enters composition, not
            // on every recomposition. The remembered result survives recompositions, and until it
            // arrives (or when the load fails) pendingInbox stays empty and the row stays hidden.
            LaunchedEffect(Unit) {
                loadMentorInbox(pendingInbox)
            }
            // takeIf turns an empty list into null, so the row is hidden.
            val inbox = pendingInbox.value.takeIf { it.isNotEmpty() }
            if (inbox != null) {
                DividerInCard()
                // The value shows how many items are pending. With 3 items, 2 of them pending, the
                // count of 2 passes the > 0 check and is formatted with mentor.pendingCount. With
                // 3 items and none pending, the count of 0 fails takeIf and mentor.noPending is
                // shown instead.
                MenuRow(
                    icon = Icons.Filled.Person, title = L("mentor.workbench"),
                    onClick = NavigateMentorInbox(nav),
                    value = inbox.count { it.pending }
                        .takeIf { it > 0 }?.let { Lf("mentor.pendingCount", it) }
                        ?: L("mentor.noPending"),
                )
            }
            // This is the caller's own permission flag, separate from the admin checks further
            // down.
            if (canManageUsers) {
                DividerInCard()
                MenuRow(
                    icon = Icons.Filled.Folder, title = L("tab.reports"),
                    onClick = NavigateReports(nav),
                )
            }
            DividerInCard()
            MenuRow(
                icon = Icons.Filled.Person,
                title = L("profile.title"),
                onClick = NavigateFounderProfile(nav),
            )
            DividerInCard()
            MenuRow(
                icon = Icons.Filled.Person,
                title = L("mc.title"),
                onClick = NavigateMentorCard(nav),
            )
            DividerInCard()
            // 公开案例
            MenuRow(
                icon = Icons.Filled.Public,
                title = L("cases.title"),
                onClick = NavigateCases(nav),
            )
            DividerInCard()
            // 分享给朋友
            MenuRow(
                icon = Icons.Filled.Share,
                title = L("invite.title"),
                onClick = ShareInviteAction(scope, context),
            )
            // A null user makes the first check false, so pa_admin alone can still show this
            // group. Reading the .value of each State here makes the rows appear or vanish when
            // either one changes.
            if (user.value?.isAdmin() == true || isPaAdmin.value) {
                // userClass 定义区：仅 admin/pa_admin 可见
                DividerInCard()
                MenuRow(
                    icon = Icons.Filled.Settings,
                    title = L("uclass.title"),
                    onClick = NavigateToUserClasses(nav),
                )
                DividerInCard()
                MenuRow(
                    icon = Icons.Filled.Settings,
                    title = L("matrix.title"),
                    onClick = NavigateToMatrix(nav),
                )
                DividerInCard()
                MenuRow(
                    icon = Icons.Filled.Settings,
                    title = L("audit.title"),
                    onClick = NavigateToAuditLog(nav),
                )
                DividerInCard()
                MenuRow(
                    icon = Icons.Filled.Settings,
                    title = L("funnel.title"),
                    onClick = NavigateToFunnel(nav),
                )
                DividerInCard()
                MenuRow(
                    icon = Icons.Filled.Settings,
                    title = L("fb.title"),
                    onClick = NavigateToFbStats(nav),
                )
                DividerInCard()
                MenuRow(
                    icon = Icons.Filled.Settings,
                    title = L("llm.title"),
                    onClick = NavigateToLlmUsage(nav),
                )
            }
            // Read once and reused for both admin-only sections below. These sections use RowCard
            // with badge content instead of MenuRow.
            val u = user.value
            // This checks isAdmin only. A pa_admin who is not an admin sees the settings group
            // above but not these queues.
            if (u?.isAdmin() == true) {
                DividerInCard()
                // 待审核注册
                RowCard(
                    onClick = NavigateToAdminPending(nav),
                    content = { with(PendingReviewRow(pendingCount)) { Content() } },
                )
                DividerInCard()
                // 审批队列
                RowCard(
                    onClick = NavigateToAdminQuota(nav),
                    content = { QuotaReviewRowContent(quotaPendingCount) },
                )
                DividerInCard()
                // 实名申请审核
                MenuRow(
                    icon = Icons.Filled.Shield, title = L("profile.realnameReview"),
                    onClick = NavigateAdminRealName(nav),
                )
                DividerInCard()
                // 管理工具分组入口
                RowCard(
                    onClick = NavigateToUserMgmt(nav),
                    content = adminToolsLabel(),
                )
            }
            DividerInCard()
            // 反馈：面向全部用户
            MenuRow(
                icon = Icons.Filled.Email, title = L("feedback.title"),
                onClick = NavigateFeedback(nav),
            )
            // This divider always follows the feedback row. The admin block below adds its own
            // trailing divider, so there is one divider before the next row either way.
            DividerInCard()
            // admin 可见：反馈列表
            if (u?.isAdmin() == true) {
                RowCard(
                    onClick = NavigateAdminFeedback(nav),
                    content = { FeedbackAdminRowContent(feedbackOpen) },
                )
                DividerInCard()
            }
            // 仅国内版展示
            if (ApiClient.edition == AppEdition.CN) {
                // The account security row and its trailing divider are shown together, only when
                // ApiClient.edition is CN.
                MenuRow(
                    icon = Icons.Filled.Shield, title = L("acctsec.title"),
                    onClick = NavigateAccountSecurity(nav),
                )
                DividerInCard()
            }
            // Despite the settings title, the handler is built from the showLang flag.
            MenuRow(
                icon = Icons.Filled.Settings, title = L("profile.settings"),
                onClick = SetShowLang(showLang),
            )
            DividerInCard()
            MenuRow(
                icon = Icons.AutoMirrored.Filled.Logout, title = L("common.logout"),
                danger = true, onClick = LogoutAction(session),
            )
            // The handler is built from the confirmation flag alone, not from session, so tapping
            // this row only toggles the confirmation state.
            DividerInCard()
            // 账号注销：二次确认
            MenuRow(
                icon = Icons.Filled.Delete, title = L("common.deleteAccount"),
                danger = true, onClick = SetShowDeleteConfirm(showDeleteConfirm),
            )
        }
    }
}

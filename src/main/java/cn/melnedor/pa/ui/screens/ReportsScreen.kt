/*
 * The project-progress tab of site and board admins: every project (session.adminProjects) under a
 * status filter, each row with its owner, status and chat / report counts. A row opens the project;
 * its manage button opens the manage dialog: rename, stage, archive or unarchive, and delete after
 * a confirmation. Each operation goes through ApiClient.adminOp and reloads the list on success.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.ui.components.EmptyState
import cn.melnedor.pa.ui.components.NeoAlertDialog
import cn.melnedor.pa.ui.components.RowCard
import cn.melnedor.pa.ui.theme.NeoDanger

/** Stage values an admin can set, each labelled by its stage.* key. */
private val STAGES = listOf("idea", "early", "growth", "maturity", "cross")

/** Whether [p] shows under this filter: All keeps every project, the others match the status. */
internal fun StatusFilter.accepts(p: Project): Boolean = when (this) {
    // The when has no else, so a new StatusFilter entry will not compile until it is handled here.
    StatusFilter.All -> true
    // The status is compared exactly, so a project with a null or other status appears only under
    // All.
    StatusFilter.Active -> p.status == "active"
    StatusFilter.Archived -> p.status == "archived"
}

/** 项目进程：全部项目按状态筛选，可打开项目或在管理对话框中重命名、设阶段、归档、删除。 */
@Composable
fun ReportsScreen(session: SessionViewModel, nav: NavHostController) {
    val scope = rememberCoroutineScope()
    // Reloads through session.loadAdminProjects reach this screen by updating this flow, including
    // the ones after each manage operation.
    val projects by session.adminProjects.collectAsState()
    val filter = remember { mutableStateOf(StatusFilter.All) }
    // A non-null value opens the manage dialog. The delete confirmation keeps it set, so the
    // project stays known while the confirmation replaces the dialog.
    val manageTarget = remember { mutableStateOf<Project?>(null) }
    // Shared by every operation button in both dialogs; while true they are disabled, so
    // operations do not overlap.
    val busy = remember { mutableStateOf(false) }
    // A non-null value opens its own error dialog, drawn last so it sits above the manage dialogs.
    val opError = remember { mutableStateOf<String?>(null) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // Opens the stage dropdown inside the manage dialog.
    val stageMenu = remember { mutableStateOf(false) }

    // Loads once when the screen enters composition; changing the filter does not reload.
    LaunchedEffect(Unit) { session.loadAdminProjects() }

    // The filter is reapplied on every recomposition over the latest list.
    val shown = projects.filter { filter.value.accepts(it) }
    Scaffold(topBar = { TopAppBar(title = { Text(L("tab.reports")) }) }) { p ->
        Column(Modifier.fillMaxSize().padding(p).padding(horizontal = 16.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                StatusFilter.entries.forEach { f ->
                    FilterChip(selected = filter.value == f, onClick = { filter.value = f }, label = { Text(f.label) })
                }
            }
            when {
                // The branch order picks the message. An empty list overall wins first. Next comes
                // an empty result under Archived, then any other empty result. For example, if
                // every project is active and the filter is Archived, the archived hint shows.
                projects.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    EmptyState(title = L("admin.emptyTitle"), subtitle = L("admin.emptySub"))
                }
                shown.isEmpty() && filter.value == StatusFilter.Archived -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    EmptyState(title = L("reportlist.emptyArchived"), subtitle = L("reportlist.archivedHint"))
                }
                shown.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    EmptyState(title = L("admin.notFound"), subtitle = L("reportlist.tryOther"))
                }
                else -> LazyColumn(
                    Modifier.fillMaxSize().padding(vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Rows are keyed by ProjectIdKey, which must give a non-null value that is
                    // unique within shown.
                    items(shown, key = { ProjectIdKey(it)!! }) { proj ->
                        RowCard(onClick = { nav.navigate("project/${proj.id}") }) {
                            // The weight gives this column the remaining width, so the manage
                            // button stays at the row's end.
                            Column(Modifier.weight(1f)) {
                                Row(verticalAlignment = Alignment.CenterVertically) { ProjectRowContent(proj) }
                                // A missing count shows as 0.
                                Text(
                                    Lf("reportlist.coachCount", proj.msgCount ?: 0) + " · " + Lf("reportlist.reportCount", proj.evalCount ?: 0),
                                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // Only opens the manage dialog; a tap elsewhere on the card navigates
                            // to the project instead.
                            TextButton(onClick = { manageTarget.value = proj }) { Text(L("common.manage")) }
                        }
                    }
                }
            }
        }
    }

    val target = manageTarget.value
    // showDeleteConfirm makes the manage dialog and the delete confirmation mutually exclusive for
    // the same target.
    if (target != null && !showDeleteConfirm.value) {
        // Keyed on the project id, so opening another project resets the field to that project's
        // name. Reopening the same one keeps the current text.
        val renameText = remember(target.id) { mutableStateOf(target.name) }
        NeoAlertDialog(
            onDismissRequest = { manageTarget.value = null },
            title = { Text(L("reportlist.manageTitle")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = renameText.value, onValueChange = RenameTextChanged(renameText),
                        label = { Text(L("reportlist.projectName")) }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                    )
                    // Receives the field state, busy, opError and manageTarget, so the rename
                    // reads the text at click time.
                    TextButton(onClick = RenameClick(scope, renameText, busy, target, opError, session, manageTarget), enabled = !busy.value) {
                        Text(L("reportlist.rename"))
                    }
                    Box {
                        TextButton(onClick = { stageMenu.value = true }, enabled = !busy.value) {
                            // A null or empty stage shows the unset label; otherwise the label
                            // comes from the stage key. For example, "growth" looks up
                            // stage.growth.
                            Text(L("pd.stage") + "：" + (target.stage?.takeIf { it.isNotEmpty() }?.let { L("stage.$it") } ?: L("pd.stageUnset")))
                        }
                        DropdownMenu(expanded = stageMenu.value, onDismissRequest = { stageMenu.value = false }) {
                            // Invoked with the dropdown's column scope as receiver so it can emit
                            // menu items.
                            StageMenuContent(STAGES, target, scope, stageMenu, busy, opError, session, manageTarget)(this)
                        }
                    }
                    TextButton(onClick = ArchiveClick(target, scope, busy, opError, session, manageTarget), enabled = !busy.value) {
                        // The label is built in the button's row scope from the target's state.
                        ArchiveButtonLabel(target)(this)
                    }
                    // Only opens the confirmation; nothing is deleted yet.
                    TextButton(onClick = ShowDeleteConfirmClick(showDeleteConfirm), enabled = !busy.value) {
                        Text(L("reportlist.delete"), color = NeoDanger)
                    }
                }
            },
            confirmButton = { TextButton(onClick = { manageTarget.value = null }) { Text(L("common.close")) } },
        )
    }
    // manageTarget stays set while confirming, so the dialog can name the project.
    if (target != null && showDeleteConfirm.value) {
        NeoAlertDialog(
            onDismissRequest = HideDeleteConfirm(showDeleteConfirm),
            title = { Text(L("common.confirmDelete")) },
            text = { Text(Lf("reportlist.deleteConfirm", target.name)) },
            confirmButton = {
                TextButton(onClick = DeleteProjectAction(scope, manageTarget, busy, opError, session, showDeleteConfirm), enabled = !busy.value) {
                    // Styled with the danger colour, like the delete button in the manage dialog.
                    Text(L("reportlist.delete"), color = NeoDanger)
                }
            },
            dismissButton = { TextButton(onClick = HideDeleteConfirm(showDeleteConfirm)) { Text(L("common.cancel")) } },
        )
    }
    // Independent of the other dialogs: it shows whenever an operation leaves a message, and
    // closing it clears the message.
    opError.value?.let { msg ->
        NeoAlertDialog(
            onDismissRequest = ClearOpError(opError),
            title = { Text(L("common.error")) },
            text = { Text(msg) },
            confirmButton = { TextButton(onClick = ClearOpError(opError)) { Text(L("common.ok")) } },
        )
    }
}

/** A stage's label in the stage menu, ticked when it is [target]'s current stage. */
@Composable
internal fun StageMenuItemText(stage: String, target: Project) {
    // The tick appears only on an exact match. For example, a target whose stage is "early" gets a
    // tick on that item alone.
    Text(L("stage.$stage") + if (target.stage == stage) " ✓" else "")
}

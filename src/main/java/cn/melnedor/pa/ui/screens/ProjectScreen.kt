/*
 * One project's screen (route project/{pid}): the chat with the assistant. It owns the screen's
 * state — one holder per value, shared with the callback classes of this package —, loads the
 * project with retry, lists the history, sends messages with @mentions in the chosen scene, shows
 * new messages live, and hosts the zoomed-message menu, the history search and the export.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.ApiException
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.HistorySearchHit
import cn.melnedor.pa.network.Mentionable
import cn.melnedor.pa.network.MentorAttachment
import cn.melnedor.pa.network.MentorMessage
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.ProjectMaterial
import cn.melnedor.pa.network.QuotaPackage
import cn.melnedor.pa.network.Scene
import cn.melnedor.pa.network.TeamResponse
import cn.melnedor.pa.network.TodoItem
import cn.melnedor.pa.network.TrashItem
import cn.melnedor.pa.network.friendlyMessage
import cn.melnedor.pa.ui.components.ErrorState
import cn.melnedor.pa.ui.components.NeoAlertDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps every piece of the screen's state in its own remembered holder and passes those holders to
 * the callback classes and helper functions, so a write made inside any of them recomposes this
 * screen. Loading starts from the pid effect. The live feed starts once a project is set. The
 * dialogs at the end read the same holders as the scaffold.
 */
@OptIn(ExperimentalMaterial3Api::class, androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
fun ProjectScreen(session: SessionViewModel, pid: String, nav: NavHostController) {
    // Every coroutine the callbacks start runs in this scope, which Compose cancels when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // 项目与对话
    val loading = remember { mutableStateOf(true) }
    // Shown in two places: in the full-screen error state while there is no project, and in the
    // bottom bar, where it takes precedence over uploadNotice.
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val uploadNotice = remember { mutableStateOf<String?>(null) }
    val project = remember { mutableStateOf<Project?>(null) }
    // Holds only the loaded window of messages, oldest first, since loadEarlier prepends older
    // ones and the live feed appends newer ones.
    val history = remember { mutableStateOf<List<HistoryMessage>>(emptyList()) }
    // The message count as last reported by the server, or as grown by the live feed. Minus
    // history's size, it gives how many older messages are still unloaded, and its value when the
    // feed starts is the position the feed starts from.
    val historyTotal = remember { mutableStateOf(0) }
    // Stops loadEarlier from starting a second request while one is running.
    val loadingEarlier = remember { mutableStateOf(false) }
    val materials = remember { mutableStateOf<List<ProjectMaterial>>(emptyList()) }
    val reports = remember { mutableStateOf<List<EvaluationReport>>(emptyList()) }
    val evalTypes = remember { mutableStateOf<List<EvalType>>(emptyList()) }
    val todos = remember { mutableStateOf<List<TodoItem>>(emptyList()) }
    val trashItems = remember { mutableStateOf<List<TrashItem>>(emptyList()) }
    val team = remember { mutableStateOf<TeamResponse?>(null) }
    val mentorMsgs = remember { mutableStateOf<List<MentorMessage>>(emptyList()) }
    val mentionables = remember { mutableStateOf<List<Mentionable>>(emptyList()) }
    val sceneList = remember { mutableStateOf<List<Scene>>(emptyList()) }
    val selectedScene = remember { mutableStateOf<String?>(null) }
    // A plain Ref rather than Compose state, so writing it never triggers recomposition. load sets
    // it false before the auto-evaluation and true after it.
    val evalFinished = remember { Ref.BooleanRef() }
    // Compose-visible counterpart of evalFinished, true only while load's auto-evaluation call is
    // running.
    val evalActive = remember { mutableStateOf(false) }
    // 材料、评估与报告（ProjectMaterials.kt）；选中的文件按 pickerMode 上传为材料或导师附件
    val mats = remember { MaterialsState() }
    val pendingAtts = remember { mutableStateListOf<MentorAttachment>() }
    // Results of the GetContent picker go to onFilePicked together with the holders it may update.
    // Its uri is null when the user cancels the picker.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        onFilePicked(uri, context, mats, scope, pid, pendingAtts, project, history, historyTotal, materials, reports, evalTypes,
            todos, evalFinished, evalActive, selectedScene, nav, session, errorMsg, uploadNotice)
    }
    // 输入与发送
    val draft = remember { mutableStateOf("") }
    // Emails picked from the mention popup. send keeps only those whose "@name" is still in the
    // text, so deleting a mention from the draft drops it without touching this list.
    val selectedMentions = remember { mutableStateListOf<String>() }
    // Guards send against double submission, disables the send button, and is a key of the scroll
    // effect below.
    val sending = remember { mutableStateOf(false) }
    // A non-null value opens the zoom dialog for that message, and also hides the search dialog
    // while it is open.
    val zoomMsg = remember { mutableStateOf<HistoryMessage?>(null) }
    // 额度用完后的申请
    val quotaAppStatus = remember { mutableStateOf<String?>(null) }
    // Message shown with the quota application card. send clears it when quota runs out, and the
    // apply and refresh helpers set it.
    val quotaApplyMsg = remember { mutableStateOf<String?>(null) }
    val quotaPacks = remember { mutableStateOf<List<QuotaPackage>>(emptyList()) }
    // Holds a package id. applyForQuota does nothing unless this matches one of quotaPacks.
    val selectedPack = remember { mutableStateOf<String?>(null) }
    val applyingQuota = remember { mutableStateOf(false) }
    // 菜单与搜索
    val moreMenu = remember { mutableStateOf(false) }
    val sceneMenu = remember { mutableStateOf(false) }
    val showSearch = remember { mutableStateOf(false) }
    val showHits = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    val searching = remember { mutableStateOf(false) }
    val searchHits = remember { mutableStateOf<List<HistorySearchHit>>(emptyList()) }
    // 团队、待办、标签、动态、指标与管理（ProjectTeam.kt）
    val teamUi = remember { ProjectTeamState() }

    // Read both by the manage menu entry and by load, which gets the State itself and so sees the
    // value current at the moment it checks.
    val isBoardAdmin = session.isBoardAdmin.collectAsState()
    val user = session.user.collectAsState()
    val quotaExhausted = session.quotaExhausted.collectAsState()
    val listState = rememberLazyListState()
    // Kept in remember so the derived value is created once. The back-to-bottom button is shown
    // only while it is true.
    val showJump = remember { derivedStateOf(ShowJumpCheck(listState)) }

    // 角色：导师只读对话；成员被设为只读时不能发送
    val roles = project.value?.myRoles.orEmpty()
    val isMentor = "mentor" in roles
    // An owner can always write. A member can write unless their own member entry is read-only;
    // emails are compared ignoring case. When no entry matches, or the user has no email, find
    // gives null, `null != true` holds, and the member can write. A mentor with no other role
    // cannot write.
    val canWrite = "owner" in roles || ("member" in roles &&
        project.value?.members?.find { it.email.equals(user.value?.email, true) }?.readonly != true)

    // Rebuilt on every recomposition from the current flags and holders. It serves both the first
    // load and the retry button of the error state.
    val loadProject = LoadProjectClick(
        scope, loading, errorMsg, pid, isMentor, canWrite, session, project, history, historyTotal, materials,
        reports, evalTypes, todos, trashItems, team, isBoardAdmin, mentorMsgs, mentionables, sceneList, selectedScene,
        quotaAppStatus, evalFinished, evalActive, nav, uploadNotice,
    )
    // Runs when the screen first composes and again whenever pid changes.
    LaunchedEffect(pid) { loadProject() }
    // 载入后按位置轮询新消息，回复与他人的消息逐条出现
    LaunchedEffect(project.value != null) {
        if (project.value == null) return@LaunchedEffect
        runCatching {
            ApiClient.events(pid, historyTotal.value).takeWhile { isStreamActive(this, it) }.collect {
                // The total grows only when the emit actually lengthened history. That keeps the
                // unloaded count steady: with total 50 and 20 loaded, one new message gives 51 and
                // 21, and loadEarlier still asks with 30.
                val before = history.value.size
                LiveStreamCollector(history).emit(it)
                if (history.value.size > before) historyTotal.value += 1
            }
        }
    }
    // Restarts whenever the last message's id changes or sending flips, so each new message or a
    // send starting or ending runs ScrollToLatest.
    LaunchedEffect(history.value.lastOrNull()?.id, sending.value) { ScrollToLatest(this, listState)() }
    // Fetches the quota packages each time quota becomes used up. A failed fetch leaves an empty
    // list instead of an error.
    LaunchedEffect(quotaExhausted.value) {
        if (quotaExhausted.value) quotaPacks.value = runCatching { ApiClient.quotaPackages() }.getOrDefault(emptyList())
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ChatTitle(project)() },
                navigationIcon = { BackButton(session, nav)() },
                actions = {
                    IconButton(onClick = ProjectScreenRefreshAction(scope, zoomMsg, pid, selectedScene, history, historyTotal,
                        reports, evalTypes, todos, errorMsg)) { Icon(Icons.Filled.Refresh, null) }
                    IconButton(onClick = { moreMenu.value = true }) { Icon(Icons.Filled.MoreVert, L("pd.more")) }
                    DropdownMenu(moreMenu.value, onDismissRequest = { moreMenu.value = false }) {
                        // Each toolbar item receives moreMenu along with the action it opens.
                        DropdownMenuItem(text = { Text(L("pd.search")) },
                            onClick = ToolbarSearchItemAction(ProjectScreenShowSearchAction(showSearch), moreMenu))
                        DropdownMenuItem(text = { Text(L("pd.export")) },
                            onClick = ToolbarExportItemAction(ProjectScreenExportAction(scope, pid, context, errorMsg), moreMenu))
                        // The materials and reports items close the menu in their own lambdas,
                        // before opening their sheets.
                        DropdownMenuItem(text = { Text(L("pd.materials")) },
                            onClick = { moreMenu.value = false; ProjectScreenShowMaterialsAction(mats.showMaterials)() })
                        DropdownMenuItem(text = { Text(L("pd.reports")) },
                            onClick = { moreMenu.value = false; ProjectScreenShowReportsAction(mats.showReports)() })
                        DropdownMenuItem(text = { Text(L("pd.team")) }, onClick = ToolbarTeamItemAction(ShowTeamClick(teamUi.showTeam), moreMenu))
                        if (canWrite) DropdownMenuItem(text = { Text(L("pd.todos")) },
                            onClick = ToolbarTodosItemAction(ProjectScreenShowTodosAction(teamUi.showTodos), moreMenu))
                        DropdownMenuItem(text = { Text(L("pd.tags")) }, onClick = ToolbarTagsItemAction(ShowTagsOn(teamUi.showTags), moreMenu))
                        DropdownMenuItem(text = { Text(L("pd.activity")) },
                            onClick = ToolbarActivityItemAction(ShowActivityClick(teamUi.showActivity), moreMenu))
                        DropdownMenuItem(text = { Text(L("pd.metrics")) },
                            onClick = ToolbarMetricsItemAction(ProjectScreenShowMetricsAction(teamUi.showMetrics), moreMenu))
                        // The manage entry needs the owner role or board-admin rights; membership
                        // alone is not enough.
                        if ("owner" in roles || isBoardAdmin.value) DropdownMenuItem(text = { Text(L("pd.manageTitle")) },
                            onClick = ToolbarManageItemAction(ProjectScreenShowManageAction(teamUi.showManage), moreMenu))
                    }
                },
            )
        },
        bottomBar = {
            if (project.value != null && canWrite) Column(Modifier.fillMaxWidth().padding(8.dp)) {
                (errorMsg.value ?: uploadNotice.value)?.let {
                    // One line serves both messages, in the error colour. errorMsg wins whenever
                    // both are set.
                    Text(it, Modifier.clickable(onClick = ClearUploadNotice(uploadNotice)), color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall)
                }
                // 输入 @ 后按名字或邮箱筛选可提及的人
                val q = draft.value.substringAfterLast('@', "")
                val filtered = if ('@' !in draft.value || ' ' in q) emptyList()
                else mentionables.value.filter { it.name.contains(q, true) || it.email.contains(q, true) }
                if (filtered.isNotEmpty()) {
                    // The popup is capped at 180 dp, so a long match list scrolls instead of
                    // pushing the input off screen.
                    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 180.dp), content = MentionItems(filtered, selectedMentions, draft))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Disabled while mats.uploading is true, so a new pick cannot start during an
                    // upload.
                    IconButton(onClick = PickAttachmentAction(filePicker, evalTypes, materials, mats.pickThenUpload,
                        mats.showEvalTypePicker, mats.pickerMode), enabled = !mats.uploading.value) { AttachmentIcon(mats.uploading)() }
                    Box {
                        TextButton(onClick = { sceneMenu.value = true }) {
                            // Falls back to the base-scene label when no scene is selected or the
                            // selected id is not in sceneList.
                            Text(sceneList.value.find { it.id == selectedScene.value }?.label ?: L("pd.sceneBase"))
                        }
                        DropdownMenu(sceneMenu.value, onDismissRequest = SceneCollapseAction(sceneMenu)) {
                            // sortedWith returns a new list, so sceneList keeps its server order.
                            // Only the menu shows the comparator's order.
                            sceneList.value.sortedWith(SceneBaseFirstComparator()).forEach { sc ->
                                DropdownMenuItem(text = { SceneItemContent(sc, selectedScene.value.orEmpty())() },
                                    onClick = SceneItemClickAction(ProjectScreenSceneSelected(selectedScene), sc, sceneMenu))
                            }
                        }
                    }
                    // Pressing Done on the keyboard sends through SendOnDone, which receives the
                    // same holders as the send button, so both paths behave alike.
                    OutlinedTextField(
                        draft.value, DraftChange(draft), Modifier.weight(1f).onFocusChanged(ScrollToLatestOnFocus(scope, listState, history)),
                        placeholder = { ProjectScreenPlaceholderText(materials)() },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = SendOnDone(selectedMentions, scope, draft, sending, mentionables,
                            history, session, pid, selectedScene, project, materials, reports, evalTypes, uploadNotice, nav,
                            quotaAppStatus, quotaApplyMsg)),
                    )
                    // Disabled while a send is in flight. send also checks sending itself, so a
                    // tap that slips through does nothing.
                    IconButton(
                        onClick = ProjectScreenSendAction(selectedMentions, scope, draft, sending, mentionables, history, session,
                            pid, selectedScene, project, materials, reports, evalTypes, uploadNotice, nav, quotaAppStatus, quotaApplyMsg),
                        enabled = !sending.value,
                    ) { Icon(Icons.AutoMirrored.Filled.Send, L("common.send")) }
                }
            }
        },
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize()) {
            // Order matters here. Once a project is loaded, later reloads that set loading keep
            // showing the chat rather than the spinner. Without a project, the retry screen
            // appears only after loading has ended.
            when {
                project.value == null && loading.value -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                project.value == null -> ErrorState(errorMsg.value.orEmpty(), loadProject)
                else -> {
                    // The history list gets the quota holders as well, since the apply card is
                    // drawn inside the chat.
                    LazyColumn(Modifier.fillMaxSize(), state = listState, content = ProjectHistoryList(
                        history, canWrite, materials, project, scope, pid, reports, evalTypes, uploadNotice, historyTotal,
                        loadingEarlier, user, zoomMsg, sending, quotaExhausted, quotaAppStatus, applyingQuota, session,
                        quotaApplyMsg, quotaPacks, selectedPack,
                    ))
                    // Shown only while the derived showJump value is true, anchored at the bottom
                    // end over the list.
                    if (showJump.value) TextButton(onClick = ScrollToLatest(scope, listState), modifier = Modifier.align(Alignment.BottomEnd)) {
                        Text(L("pd.backToBottom"))
                    }
                }
            }
        }
    }

    // Hidden while a message is zoomed. HitClick gets showHits and zoomMsg but not showSearch, so
    // closing the zoom dialog brings the search dialog back with its query.
    if (showSearch.value && zoomMsg.value == null) NeoAlertDialog(
        onDismissRequest = { showSearch.value = false },
        confirmButton = { TextButton(onClick = SearchClick(scope, searchQuery, searching, showHits, pid, searchHits), enabled = !searching.value) { Text(L("pd.search")) } },
        dismissButton = { TextButton(onClick = { showSearch.value = false }) { Text(L("common.close")) } },
        text = {
            Column {
                OutlinedTextField(searchQuery.value, SearchQueryChange(searchQuery), placeholder = { Text(L("pd.searchPh")) }, singleLine = true)
                // The empty notice needs a finished search (showHits set, not searching) that
                // found nothing, so it does not flash while a search runs.
                if (showHits.value && !searching.value && searchHits.value.isEmpty()) Text(L("pd.searchEmpty"))
                // Hits scroll inside a box capped at 320 dp, each snippet cut to two lines.
                if (showHits.value) Column(Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState())) {
                    searchHits.value.forEach { h ->
                        TextButton(onClick = HitClick(h, showHits, zoomMsg)) { Text(h.snippet, maxLines = 2) }
                    }
                }
            }
        },
    )

    ProjectTeamSheets(teamUi, scope, pid, session, nav, project, history, materials, reports, evalTypes, uploadNotice, errorMsg,
        todos, team, mentorMsgs, isBoardAdmin, isMentor, canWrite)

    // 放大查看：复制、引用、置顶、重新生成、换个角度
    zoomMsg.value?.let { m ->
        val isPinned = project.value?.pinned?.text?.let { it == m.content.orEmpty().take(200) } == true
        // isPinned compares the pinned text with the message's first 200 characters. A
        // 300-character message whose first 200 characters were pinned counts as pinned. A message
        // with null content is compared as an empty string.
        NeoAlertDialog(
            onDismissRequest = ProjectScreenCloseZoom(zoomMsg),
            confirmButton = { TextButton(onClick = ProjectScreenCloseZoom(zoomMsg)) { Text(L("common.close")) } },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    ProjectScreenMarkdownBody(m)()
                    FlowRow {
                        // Copy is offered to every reader, mentors included. Changing actions need
                        // canWrite.
                        TextButton(onClick = ProjectScreenCopyAction(clipboard, m, zoomMsg)) { Text(L("common.copy")) }
                        // Quoting fills the draft, and pinning edits the project, so both are
                        // offered only to users who can write.
                        if (canWrite) {
                            TextButton(onClick = QuoteMessageAction(m, draft, zoomMsg)) { Text(L("pd.quote")) }
                            TextButton(onClick = ProjectScreenPinAction(scope, isPinned, pid, m, history, zoomMsg, project,
                                materials, reports, evalTypes, uploadNotice, errorMsg)) { ProjectScreenPinLabel(isPinned)(this) }
                        }
                        // Regenerating makes sense only for replies, so user messages do not get
                        // these two buttons.
                        if (canWrite && !m.isUser) {
                            TextButton(onClick = RegenerateAction(scope, zoomMsg, pid, selectedScene, history, historyTotal,
                                reports, evalTypes, todos, errorMsg)) { Text(L("pd.regenerate")) }
                            // Clears zoomMsg first, so the dialog closes at once while
                            // regenerateAngle runs in the screen's scope.
                            TextButton(onClick = {
                                zoomMsg.value = null
                                scope.launch { regenerateAngle(scope, pid, selectedScene, history, historyTotal, reports, evalTypes, todos, errorMsg) }
                            }) { Text(L("pd.regenAngle")) }
                        }
                    }
                }
            },
        )
    }

    // The materials and reports sheets get filePicker too, so they can launch the same picker the
    // attach button uses.
    ProjectMaterials(mats, filePicker, scope, pid, canWrite, session, nav, project, history, historyTotal, materials, reports,
        evalTypes, todos, trashItems, selectedScene, evalFinished, evalActive, errorMsg, uploadNotice, quotaAppStatus, quotaApplyMsg)
}

/**
 * Opens the project: its context (project, the last history window, reports, eval types) first —
 * a failure here is the screen's error with retry —, then the parts around the chat, each of which
 * stays empty when its own call fails. A pending auto-evaluation for this pid runs last.
 */
internal fun load(
    scope: CoroutineScope, loading: MutableState<Boolean>, errorMsg: MutableState<String?>, pid: String,
    isMentor: Boolean, canWrite: Boolean, session: SessionViewModel, project: MutableState<Project?>,
    history: MutableState<List<HistoryMessage>>, historyTotal: MutableState<Int>,
    materials: MutableState<List<ProjectMaterial>>, reports: MutableState<List<EvaluationReport>>,
    evalTypes: MutableState<List<EvalType>>, todos: MutableState<List<TodoItem>>,
    trashItems: MutableState<List<TrashItem>>, team: MutableState<TeamResponse?>, isBoardAdmin: State<Boolean>,
    mentorMsgs: MutableState<List<MentorMessage>>, mentionables: MutableState<List<Mentionable>>,
    sceneList: MutableState<List<Scene>>, selectedScene: MutableState<String?>, quotaAppStatus: MutableState<String?>,
    evalFinished: Ref.BooleanRef, evalActive: MutableState<Boolean>, nav: NavHostController,
    uploadNotice: MutableState<String?>,
) {
    // Set before launching, so a retry from the error state shows the spinner right away and the
    // old error is gone.
    loading.value = true
    errorMsg.value = null
    scope.launch {
        val ctx = try {
            // On failure nothing else is requested. The screen keeps no project and shows the
            // error with its retry.
            ApiClient.projectContext(pid, force = true)
        } catch (e: Exception) {
            errorMsg.value = e.friendlyMessage()
            loading.value = false
            return@launch
        }
        // History and its total are written before project, so they are already in place when the
        // project turns non-null and the live feed reads historyTotal.
        history.value = ctx.history
        historyTotal.value = ctx.historyTotal
        materials.value = ctx.project.materials ?: emptyList()
        reports.value = ctx.evals
        evalTypes.value = ctx.evalTypes
        project.value = ctx.project
        // Loading ends once the chat can be shown. The remaining calls below fill their parts
        // while the user already sees the history.
        loading.value = false
        if (canWrite) {
            runCatching { todos.value = ApiClient.todos(pid) }
            runCatching { trashItems.value = ApiClient.trashItems(pid) }
        }
        // Each request below has its own runCatching, so one failure leaves only its own holder
        // unchanged and the later calls still run, one after another.
        runCatching { team.value = ApiClient.team(pid) }
        // Mentor messages need some role in the project or board-admin rights.
        if (!ctx.project.myRoles.isNullOrEmpty() || isBoardAdmin.value) runCatching { mentorMsgs.value = ApiClient.mentorMessages(pid) }
        runCatching { mentionables.value = ApiClient.mentionables(pid) }
        // An absent stage is sent as an empty string. A scene chosen earlier survives a reload.
        // Otherwise the project's last scene is used, then the base scene, and an empty base id
        // becomes null.
        runCatching { ApiClient.scenes(stage = ctx.project.stage.orEmpty()) }.onSuccess { r ->
            sceneList.value = r.scenes
            // 默认场景：项目上次所用，否则基础场景
            if (selectedScene.value == null) selectedScene.value = ctx.project.lastScene ?: r.baseScene.ifEmpty { null }
        }
        // A user with no quota application gets a null status.
        runCatching { quotaAppStatus.value = ApiClient.getQuotaApplication()?.status }
        // 新建项目后待自动评估：只消费一次
        if (ApiClient.PendingAutoEval.pid == pid) {
            // PendingAutoEval is shared through ApiClient. Clearing it before the call means a
            // retry or a return to this screen does not evaluate again, even if this call fails.
            val scene = ApiClient.PendingAutoEval.scene
            ApiClient.PendingAutoEval.pid = null
            ApiClient.PendingAutoEval.scene = null
            // Both flags mark the evaluation as running until the catches below finish, whatever
            // the outcome.
            evalActive.value = true
            evalFinished.element = false
            try {
                // The specific catches come before the general one. Used-up quota also marks the
                // session, and a realname requirement leaves the screen for the realname route.
                ApiClient.evaluate(pid, scene)
            } catch (e: ApiException.QuotaExhausted) {
                uploadNotice.value = e.friendlyMessage()
                session.markQuotaExhausted()
            } catch (e: ApiException.NeedRealname) {
                nav.navigate("realname")
            } catch (e: Exception) {
                uploadNotice.value = e.friendlyMessage()
            }
            // Reached after success and every caught failure, so the flags always reset and a new
            // report, if any, appears through the reload.
            evalFinished.element = true
            evalActive.value = false
            reloadProject(scope, pid, project, history, materials, reports, evalTypes, uploadNotice)
        }
    }
}

/** Reads the project's context again and replaces project, history, materials, reports and eval types. */
internal fun reloadProject(
    scope: CoroutineScope, pid: String, project: MutableState<Project?>, history: MutableState<List<HistoryMessage>>,
    materials: MutableState<List<ProjectMaterial>>, reports: MutableState<List<EvaluationReport>>,
    evalTypes: MutableState<List<EvalType>>, uploadNotice: MutableState<String?>,
) {
    // Unlike load, it leaves loading and historyTotal alone. Failures go to uploadNotice, not
    // errorMsg, so the chat stays on screen.
    scope.launch {
        runCatching { ApiClient.projectContext(pid, force = true) }.onSuccess { ctx ->
            project.value = ctx.project
            history.value = ctx.history
            materials.value = ctx.project.materials ?: emptyList()
            reports.value = ctx.evals
            evalTypes.value = ctx.evalTypes
        }.onFailure { uploadNotice.value = it.friendlyMessage() }
    }
}

/** Re-reads history, its total, reports, eval types and todos without the loading state. */
internal fun reloadHistoryQuiet(
    scope: CoroutineScope, pid: String, history: MutableState<List<HistoryMessage>>, historyTotal: MutableState<Int>,
    reports: MutableState<List<EvaluationReport>>, evalTypes: MutableState<List<EvalType>>,
    todos: MutableState<List<TodoItem>>,
) {
    scope.launch {
        runCatching { ApiClient.projectContext(pid, force = true) }.onSuccess { ctx ->
            history.value = ctx.history
            historyTotal.value = ctx.historyTotal
            reports.value = ctx.evals
            evalTypes.value = ctx.evalTypes
        }
        runCatching { todos.value = ApiClient.todos(pid) }
    }
}

/** The refresh button's coroutine: history, its total, reports, eval types and todos read again. */
internal fun refreshBlock(
    pid: String, selectedScene: MutableState<String?>, scope: CoroutineScope, history: MutableState<List<HistoryMessage>>,
    historyTotal: MutableState<Int>, reports: MutableState<List<EvaluationReport>>, evalTypes: MutableState<List<EvalType>>,
    todos: MutableState<List<TodoItem>>, errorMsg: MutableState<String?>,
): suspend CoroutineScope.() -> Unit = {
    runCatching { ApiClient.projectContext(pid, force = true) }.onSuccess { ctx ->
        history.value = ctx.history
        historyTotal.value = ctx.historyTotal
        reports.value = ctx.evals
        evalTypes.value = ctx.evalTypes
        // The error is cleared only after a successful read, so an earlier refresh failure stays
        // visible until a refresh works.
        errorMsg.value = null
        runCatching { todos.value = ApiClient.todos(pid) }
    }.onFailure { errorMsg.value = Lf("common.refreshFail", it.friendlyMessage()) }
}

/** Prepends the window of messages just before the loaded ones, while some are left to load. */
internal fun loadEarlier(
    scope: CoroutineScope, loadingEarlier: MutableState<Boolean>, historyTotal: MutableState<Int>,
    history: MutableState<List<HistoryMessage>>, pid: String,
) {
    // Returns when a load is already running or when every message is loaded. With total 50 and 20
    // loaded, the call goes ahead; with 50 and 50 it does not.
    if (loadingEarlier.value || history.value.size >= historyTotal.value) return
    // Set before launching, so a second call made before the coroutine starts is turned away.
    loadingEarlier.value = true
    scope.launch {
        // Passes how many messages are not yet loaded: with total 50 and 20 loaded, before is 30.
        // The response carries the older messages and a fresh total.
        runCatching { ApiClient.historyWindow(pid, before = historyTotal.value - history.value.size) }.onSuccess { (older, total) ->
            val known = history.value.map { it.id }.toSet()
            // Messages already shown are dropped by id, so overlap with the loaded window never
            // duplicates a bubble. The rest go in front of the current list.
            history.value = older.filter { it.id !in known } + history.value
            historyTotal.value = total
        }
        // Reset after success and failure alike, so a failed attempt can be retried.
        loadingEarlier.value = false
    }
}

/**
 * Sends the trimmed draft with the people still @-mentioned in it, in the selected scene. The reply
 * arrives through the screen's live poll. Used-up quota marks the session and reads the quota
 * application's status, for the apply card.
 */
internal fun send(
    selectedMentions: SnapshotStateList<String>, scope: CoroutineScope, draft: MutableState<String>,
    sending: MutableState<Boolean>, mentionables: MutableState<List<Mentionable>>,
    history: MutableState<List<HistoryMessage>>, session: SessionViewModel, pid: String,
    selectedScene: MutableState<String?>, project: MutableState<Project?>,
    materials: MutableState<List<ProjectMaterial>>, reports: MutableState<List<EvaluationReport>>,
    evalTypes: MutableState<List<EvalType>>, uploadNotice: MutableState<String?>, nav: NavHostController,
    quotaAppStatus: MutableState<String?>, quotaApplyMsg: MutableState<String?>,
) {
    // Whitespace around the text is removed. A draft of only spaces counts as empty and sends
    // nothing.
    val text = draft.value.trim()
    if (text.isEmpty() || sending.value) return
    // A mention counts only if its email was picked and its "@name" is still in the text. With
    // Alice and Bob picked and the text "@Alice hi", only Alice's email is sent.
    val mentions = mentionables.value.filter { it.email in selectedMentions && "@${it.name}" in text }.map { it.email }
    // Set before launching, so a second tap in the same frame hits the guard above.
    sending.value = true
    uploadNotice.value = null
    scope.launch {
        try {
            ApiClient.send(pid, text, mentions, selectedScene.value)
            // Draft and mentions are cleared only after the call succeeds. On any failure the
            // typed text stays for another try.
            draft.value = ""
            selectedMentions.clear()
        } catch (e: ApiException.QuotaExhausted) {
            // Marks the session, clears the old apply message, and reads the application's status,
            // so the apply card shows the right state. A failed read gives a null status.
            session.markQuotaExhausted()
            quotaApplyMsg.value = null
            quotaAppStatus.value = runCatching { ApiClient.getQuotaApplication()?.status }.getOrNull()
        } catch (e: ApiException.NeedRealname) {
            nav.navigate("realname")
        } catch (e: Exception) {
            // Any other error shows its message and reloads the project, so the chat shows what
            // the server has.
            uploadNotice.value = e.friendlyMessage()
            reloadProject(scope, pid, project, history, materials, reports, evalTypes, uploadNotice)
        }
        // Runs after every branch, so the send button always becomes usable again.
        sending.value = false
    }
}

/** Records the chosen mention and completes the typed @query in the draft. */
internal fun pickMention(selectedMentions: SnapshotStateList<String>, draft: MutableState<String>, mention: Mentionable) {
    // Adds each email once, even when the same person is picked twice.
    if (mention.email !in selectedMentions) selectedMentions.add(mention.email)
    // For example, the draft "hi @al" and the name Alice give "hi @Alice ". With no '@' in the
    // draft, the whole text is kept, so "hi" becomes "hi@Alice ".
    draft.value = draft.value.substringBeforeLast('@') + "@" + mention.name + " "
}

/** Fetches the chat as text and hands it to the system share sheet. */
internal fun exportChat(scope: CoroutineScope, pid: String, context: Context, errorMsg: MutableState<String?>) {
    // Fetches on the IO dispatcher, then resumes in the screen's scope to start the share chooser
    // with the text as plain text.
    scope.launch {
        runCatching { withContext(Dispatchers.IO) { ApiClient.exportChatText(pid) } }.onSuccess { text ->
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            context.startActivity(Intent.createChooser(send, L("pd.export")))
        }.onFailure { errorMsg.value = it.friendlyMessage() }
    }
}

/** Applies for the chosen quota package; without one chosen it only asks for a choice. */
internal fun applyForQuota(
    scope: CoroutineScope, applying: MutableState<Boolean>, status: MutableState<String?>, session: SessionViewModel,
    msg: MutableState<String?>, packs: MutableState<List<QuotaPackage>>, selectedPack: MutableState<String?>,
) {
    // Does nothing while an application is pending or a request is in flight.
    if (status.value == "pending" || applying.value) return
    // When the chosen id matches no package, or nothing is chosen, it just returns.
    val pack = packs.value.find { it.id == selectedPack.value } ?: return
    // Set before launching, so repeated taps are ignored until the request ends.
    applying.value = true
    scope.launch {
        runCatching { ApiClient.applyQuota(qtype = pack.id) }.onSuccess {
            status.value = it.status
            msg.value = L("pd.applySubmitted")
        }.onFailure { msg.value = it.friendlyMessage() }
        // Reset whether the application succeeded or failed, so the user can apply again after a
        // failure.
        applying.value = false
    }
}

/** Reads the latest quota application; an approved one lifts the session's used-up state. */
internal fun refreshQuotaApplication(
    scope: CoroutineScope, session: SessionViewModel, status: MutableState<String?>, msg: MutableState<String?>,
    showMsg: Boolean,
) {
    // Reads the application without touching any loading state. Only when showMsg is true does it
    // write a message, on success and on failure.
    scope.launch {
        runCatching { ApiClient.getQuotaApplication() }.onSuccess { app ->
            status.value = app?.status
            // Only an approved application makes the session sync its used-up state.
            if (app?.status == "approved") session.syncQuotaExhausted()
            // A null status, meaning no application, gives the general status-updated text, as
            // does any status other than approved or pending.
            if (showMsg) msg.value = L(when (app?.status) {
                "approved" -> "pd.applyApproved"
                "pending" -> "pd.applyStillPending"
                else -> "pd.applyStatusUpdated"
            })
        }.onFailure { if (showMsg) msg.value = it.friendlyMessage() }
    }
}

/*
 * The project screen's materials, evaluation and reports: the state their dialogs share, the
 * dialogs (materials with the trash and the text viewer, the delete confirmation, the eval-type
 * picker, reports with comments, the comparison of the latest two and the due-diligence page), what
 * becomes of a picked file, and the calls behind the callback classes — evaluate, download an
 * original, delete a material, reload the trash.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.FileProvider
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.ApiException
import cn.melnedor.pa.network.EvalComment
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.MentorAttachment
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.ProjectMaterial
import cn.melnedor.pa.network.TodoItem
import cn.melnedor.pa.network.TrashItem
import cn.melnedor.pa.network.friendlyMessage
import cn.melnedor.pa.ui.components.NeoAlertDialog
import cn.melnedor.pa.ui.components.RowCard
import cn.melnedor.pa.ui.util.copyUriToTempFile
import cn.melnedor.pa.ui.util.displayNameOf
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 单文件上限（MB），见 pd.uploadRules 与 pd.attachRules。 */
internal const val MAX_UPLOAD_MB = 30

/** 材料、评估与报告弹窗共用的状态；文件选择器的模式也在这里（导师附件同用）。 */
internal class MaterialsState {
    /**
     * Each show flag here gates one dialog in ProjectMaterials: the dialog is composed only while
     * its flag is true, and its dismissal sets the flag back to false.
     */
    val showMaterials = mutableStateOf(false)
    val showTrash = mutableStateOf(false)
    val showReports = mutableStateOf(false)
    val showEvalTypePicker = mutableStateOf(false)
    /**
     * The comparison needs more than this flag: its dialog also requires at least two reports, so
     * with fewer it stays hidden even while the flag is true.
     */
    val showCompare = mutableStateOf(false)
    val showDiligence = mutableStateOf(false)
    // 文件选择与上传
    val pickerMode = mutableStateOf(PickerMode.Material)
    /**
     * True when the eval-type picker was opened ahead of an upload; pickEvalType consumes it and
     * opens the file picker, and dismissing the picker clears it so a later evaluation does not
     * lead to an upload.
     */
    val pickThenUpload = mutableStateOf(false)
    /**
     * Handed to uploadPickedFile with every picked file; the picker's no-eval option is the only
     * control in this file built with it.
     */
    val uploadNoEval = mutableStateOf(false)
    /**
     * Set in onFilePicked before the upload coroutine starts; while true, the upload button in the
     * materials dialog is disabled.
     */
    val uploading = mutableStateOf(false)
    /**
     * A plain Ref rather than Compose state, so writing it never triggers recomposition;
     * pickEvalType sets it together with uploadScene, and both are passed to uploadPickedFile.
     */
    val didPickUploadType = Ref.BooleanRef()
    /**
     * The eval type chosen before an upload, starting as null; pickEvalType stores the picked
     * typeId here.
     */
    val uploadScene = Ref.ObjectRef<String?>()
    // 材料查看、下载与删除
    val viewMat = mutableStateOf<ProjectMaterial?>(null)
    /**
     * Null and "" mean different things in the viewer: null shows the load-failure text, while an
     * empty string shows the empty-material text.
     */
    val viewMatText = mutableStateOf<String?>(null)
    val viewMatLoading = mutableStateOf(false)
    val pendingDeleteMaterial = mutableStateOf<ProjectMaterial?>(null)
    /**
     * Id of the material whose original is downloading, or null; downloadRaw sets it before the
     * request and clears it afterwards, so only one id is held at a time.
     */
    val downloadingRawId = mutableStateOf<String?>(null)
    // 报告的评论与尽调
    val commentsFor = mutableStateOf<EvaluationReport?>(null)
    /**
     * Comments of the report in commentsFor; SubmitCommentReply is handed this list together with
     * the report and the comment.
     */
    val evalComments = mutableStateOf<List<EvalComment>>(emptyList())
    /**
     * Only the comment whose id equals this one's id shows the reply field, so one reply field is
     * open at a time.
     */
    val replyTo = mutableStateOf<EvalComment?>(null)
    /**
     * Reset to "" each time a Reply button picks a comment, so text typed for one comment never
     * carries over to another.
     */
    val commentReply = mutableStateOf("")
    val diligenceLoading = mutableStateOf(false)
    /**
     * Read by both the WebView factory and its updater; the page is shown only after
     * diligenceLoading turns false.
     */
    val diligenceHtml = mutableStateOf<String?>(null)
}

/** The dialogs of materials, the eval-type picker and reports, each shown while its flag in [m] is set. */
@Composable
internal fun ProjectMaterials(
    m: MaterialsState, filePicker: ManagedActivityResultLauncher<String, Uri?>, scope: CoroutineScope, pid: String,
    canWrite: Boolean, session: SessionViewModel, nav: NavHostController, project: MutableState<Project?>,
    history: MutableState<List<HistoryMessage>>, historyTotal: MutableState<Int>,
    materials: MutableState<List<ProjectMaterial>>, reports: MutableState<List<EvaluationReport>>,
    evalTypes: MutableState<List<EvalType>>, todos: MutableState<List<TodoItem>>,
    trashItems: MutableState<List<TrashItem>>, selectedScene: MutableState<String?>, evalFinished: Ref.BooleanRef,
    evalActive: MutableState<Boolean>, errorMsg: MutableState<String?>, uploadNotice: MutableState<String?>,
    quotaAppStatus: MutableState<String?>, quotaApplyMsg: MutableState<String?>,
) {
    val context = LocalContext.current
    val small = MaterialTheme.typography.labelMedium
    // Builds the shared close button for any of the boolean-gated dialogs; the returned composable
    // sets the given flag to false.
    val close = { flag: MutableState<Boolean> -> @Composable { TextButton(onClick = { flag.value = false }) { Text(L("common.close")) } } }

    if (m.showMaterials.value) NeoAlertDialog(
        onDismissRequest = { m.showMaterials.value = false },
        confirmButton = close(m.showMaterials),
        dismissButton = if (canWrite) { { TextButton(onClick = SwitchToTrash(m.showMaterials, m.showTrash)) { Text(L("pd.trash")) } } } else null,
        title = { Text(L("pd.materialsSheet")) },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                if (canWrite) {
                    // Disabled while m.uploading is true, which onFilePicked sets as soon as a
                    // file passes the size check, so a second pick cannot start during an upload.
                    TextButton(onClick = PickMaterialFile(filePicker, m.showMaterials, m.pickerMode), enabled = !m.uploading.value) {
                        // The label is a function invoked with the TextButton's RowScope receiver,
                        // which is why `this` is passed.
                        UploadMaterialLabel(m.uploading)(this)
                    }
                    Text(L("pd.uploadRules"), style = small)
                }
                // A single hint line is shown: the empty-list text when there are no materials,
                // otherwise the viewing tip above the rows.
                Text(L(if (materials.value.isEmpty()) "pd.materialEmpty" else "pd.matViewTip"), style = small)
                materials.value.forEach { mat ->
                    RowCard(onClick = ViewMaterialAction(mat, scope, m.viewMat, m.viewMatText, m.viewMatLoading, pid)) {
                        // base is nullable, so `== true` treats null the same as false.
                        MaterialRowContent(mat, canWrite, mat.base == true, m.downloadingRawId, scope, context, pid, uploadNotice,
                            m.pendingDeleteMaterial)(this)
                    }
                }
            }
        },
    )

    // Keyed on the flag, so the effect restarts on every change, but it loads only when the flag
    // turns true; each opening of the trash therefore reloads it, and closing the dialog cancels a
    // load that is still pending, since it runs in the effect's scope.
    LaunchedEffect(m.showTrash.value) { if (m.showTrash.value) reloadTrash(this, pid, trashItems) }
    if (m.showTrash.value) NeoAlertDialog(
        onDismissRequest = { m.showTrash.value = false },
        confirmButton = close(m.showTrash),
        title = { Text(L("pd.trash")) },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                // An empty trash reuses the materials' empty text.
                if (trashItems.value.isEmpty()) Text(L("pd.materialEmpty"), style = small)
                trashItems.value.forEach { item ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(item.name, Modifier.weight(1f))
                        // Restoring is given the project, history, materials, reports and
                        // eval-type states besides the trash list, while purging gets only the
                        // trash list.
                        TextButton(onClick = RestoreTrashClick(scope, pid, item, trashItems, project, history, materials, reports,
                            evalTypes, uploadNotice, errorMsg)) { Text(L("pd.restore")) }
                        TextButton(onClick = PurgeTrashClick(scope, pid, item, trashItems)) { Text(L("pd.purge")) }
                    }
                }
            }
        },
    )

    // The viewer exists while viewMat holds a material; both dismissing it and the close button
    // clear it through ClearViewMaterial.
    m.viewMat.value?.let { mat ->
        NeoAlertDialog(
            onDismissRequest = ClearViewMaterial(m.viewMat),
            confirmButton = { TextButton(onClick = ClearViewMaterial(m.viewMat)) { Text(L("common.close")) } },
            title = { Text(mat.name) },
            text = {
                if (m.viewMatLoading.value) CircularProgressIndicator()
                else Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                    // Picks one of three texts: null becomes the load-failure text, "" becomes the
                    // empty-material text, and any other value is shown as it is.
                    Text(m.viewMatText.value?.ifEmpty { L("pd.matEmpty") } ?: L("pd.matLoadFail"))
                }
            },
        )
    }

    // The confirmation is shown while a material waits for deletion; Cancel and dismissal clear it
    // through ClearPendingDeleteMaterial without a network call.
    m.pendingDeleteMaterial.value?.let { mat ->
        NeoAlertDialog(
            onDismissRequest = ClearPendingDeleteMaterial(m.pendingDeleteMaterial),
            confirmButton = {
                TextButton(onClick = ConfirmDeleteMaterialAction(m.pendingDeleteMaterial, scope, pid, project, history, materials,
                    reports, evalTypes, uploadNotice)) { Text(L("common.delete")) }
            },
            dismissButton = { TextButton(onClick = ClearPendingDeleteMaterial(m.pendingDeleteMaterial)) { Text(L("common.cancel")) } },
            title = { Text(L("pd.deleteMaterial")) },
            text = { Text(Lf("pd.deleteMaterialConfirm", mat.name)) },
        )
    }

    // Dismissing clears pickThenUpload as well, so a later opening that is not meant for an upload
    // never opens the file picker.
    if (m.showEvalTypePicker.value) NeoAlertDialog(
        onDismissRequest = { m.showEvalTypePicker.value = false; m.pickThenUpload.value = false },
        confirmButton = {
            TextButton(onClick = ProjectScreenPickMaterialAction(filePicker, m.showEvalTypePicker, m.pickThenUpload, m.pickerMode)) {
                Text(L("pd.evalTypeLater"))
            }
        },
        title = { Text(L("pd.evalTypesTitle")) },
        text = {
            Column {
                Text(L("pd.evalTypesHint"), style = small)
                // One button per eval type from the server; each one's action gets that type t.
                evalTypes.value.forEach { t ->
                    TextButton(onClick = PickEvalTypeAction(t, m.didPickUploadType, m.uploadScene, filePicker, m.showEvalTypePicker,
                        m.pickThenUpload, m.pickerMode, evalFinished, scope, evalActive, selectedScene, pid, nav, session, errorMsg,
                        history, historyTotal, reports, evalTypes, todos, project, materials, uploadNotice)) { Text(t.label) }
                }
                // The extra option below the type list is built without any type, unlike the
                // per-type buttons above it.
                TextButton(onClick = ProjectScreenPickEvalTypeAction(m.didPickUploadType, m.uploadScene, filePicker,
                    m.showEvalTypePicker, m.pickThenUpload, m.pickerMode, evalFinished, scope, evalActive, selectedScene, pid, nav,
                    session, errorMsg, history, historyTotal, reports, evalTypes, todos, project, materials, uploadNotice)) {
                    Text(L("pd.evalTypeBase"))
                }
                // Offered only when the picker was opened for an upload, because without a file
                // there is nothing to upload without evaluation.
                if (m.pickThenUpload.value) TextButton(onClick = UploadMaterialAction(filePicker, m.showEvalTypePicker,
                    m.pickThenUpload, m.uploadNoEval, m.pickerMode)) { Text(L("pd.noEval")) }
            }
        },
    )

    if (m.showReports.value) NeoAlertDialog(
        onDismissRequest = { m.showReports.value = false },
        confirmButton = close(m.showReports),
        dismissButton = if (canWrite) { {
            // Evaluating is offered only to users who can write, as the dialog's dismiss-side
            // button.
            TextButton(onClick = EvaluateClick(evalTypes, reports, m.showEvalTypePicker, scope, pid, selectedScene, session, project,
                history, materials, uploadNotice, nav, quotaAppStatus, quotaApplyMsg)) { Text(L("pd.evaluate")) }
        } } else null,
        title = { Text(L("pd.reports")) },
        text = {
            Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState())) {
                (uploadNotice.value ?: errorMsg.value)?.let { Text(it, color = MaterialTheme.colorScheme.error, style = small) }
                // The empty text and the compare button exclude each other: the text needs zero
                // reports and the button needs at least two.
                if (reports.value.isEmpty()) Text(L("pd.reportEmpty"), style = small)
                // The same two-report minimum guards the comparison dialog, so the button never
                // opens a dialog that cannot show.
                if (reports.value.size >= 2) TextButton(onClick = ShowCompareAction(m.showCompare)) { Text(L("pd.evalCompare")) }
                reports.value.forEach { r ->
                    RowCard(onClick = OpenReportAction(r, context)) {
                        ProjectScreenRowCardContent(r, scope, pid, context, errorMsg, m.diligenceLoading, m.showDiligence,
                            m.diligenceHtml, m.commentsFor, m.evalComments)
                    }
                    Row {
                        // A null project or a null myRoles gives an empty role list, so the public
                        // toggle is hidden unless "owner" is among the roles.
                        if ("owner" in project.value?.myRoles.orEmpty()) IconButton(onClick = TogglePublicAction(r, scope, pid, project,
                            history, materials, reports, evalTypes, uploadNotice, errorMsg)) { PublicToggleIcon(r).Content() }
                        if (canWrite) {
                            // The useful and not-useful feedback buttons are shown only to
                            // writers; each receives the report r together with the states that
                            // are reloaded.
                            IconButton(onClick = EvalFeedbackUsefulAction(scope, pid, r, project, history, materials, reports, evalTypes,
                                uploadNotice, errorMsg)) { UsefulFeedbackIcon(r)() }
                            IconButton(onClick = EvalFeedbackNotUsefulAction(scope, pid, r, project, history, materials, reports,
                                evalTypes, uploadNotice, errorMsg)) { NotUsefulFeedbackIcon(r)() }
                        }
                    }
                }
            }
        },
    )

    // 最近两次评估对比：reports 新的在前
    if (m.showCompare.value && reports.value.size >= 2) {
        // reports is ordered newest first, so index 0 is the latest and index 1 the one before it;
        // structured may be null for either.
        val latest = reports.value[0].structured
        val prev = reports.value[1].structured
        NeoAlertDialog(
            onDismissRequest = HideCompare(m.showCompare),
            confirmButton = { TextButton(onClick = HideCompare(m.showCompare)) { Text(L("common.close")) } },
            title = { Text(L("pd.evalCompare")) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A missing structured part or a missing score counts as 0.0: with a
                        // latest score of 7.5 and a previous one of 6.0 the delta is 1.5, and if
                        // the previous report has no structured part the delta is 7.5.
                        EvalCompareRow((latest?.comprehensiveScore ?: 0.0) - (prev?.comprehensiveScore ?: 0.0))(this)
                    }
                    Text(L("pd.evalCompareDims"), style = small)
                    // Dimensions are paired by position, not by name, and the label is taken from
                    // the previous report; zip stops at the shorter list, so with 3 previous and 4
                    // latest dimensions three lines appear, and if either side is null no lines
                    // appear.
                    prev?.dims().orEmpty().zip(latest?.dims().orEmpty()).forEach { (a, b) ->
                        Text("${a.first}  ${L("pd.evalComparePrev")} ${a.second} → ${L("pd.evalCompareLatest")} ${b.second}")
                    }
                    // The change note of the latest report is shown only when it is non-null and
                    // non-empty.
                    latest?.changeNote?.takeIf { it.isNotEmpty() }?.let { Text("${L("pd.evalCompareChange")}：$it", style = small) }
                }
            },
        )
    }

    // The comments dialog is tied to the report held in commentsFor; closing it clears that
    // report.
    m.commentsFor.value?.let { r ->
        NeoAlertDialog(
            onDismissRequest = ClearCommentsFor(m.commentsFor),
            confirmButton = { TextButton(onClick = ClearCommentsFor(m.commentsFor)) { Text(L("common.close")) } },
            title = { Text(L("pd.commentsBtn")) },
            text = {
                Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                    if (m.evalComments.value.isEmpty()) Text(L("pd.commentsEmpty"), style = small)
                    m.evalComments.value.forEach { c ->
                        Text("${c.name}：${c.text}")
                        c.reply?.let { Text("↳ $it", style = small) }
                        // Replying is possible only on a comment that has no reply yet, and only
                        // for users who can write.
                        if (c.reply == null && canWrite) {
                            if (m.replyTo.value?.id == c.id) {
                                OutlinedTextField(m.commentReply.value, SetCommentReply(m.commentReply), Modifier.fillMaxWidth(),
                                    placeholder = { Text(L("pd.replyContent")) })
                                // Sends the typed reply for comment c of report r; the comment
                                // list and the error state are handed along.
                                TextButton(onClick = SubmitCommentReply(scope, m.commentReply, pid, r, c, m.evalComments, errorMsg)) {
                                    Text(L("common.send"))
                                }
                            } else TextButton(onClick = { m.replyTo.value = c; m.commentReply.value = "" }) { Text(L("feedback.reply")) }
                        }
                    }
                }
            },
        )
    }

    // Shows a spinner while the page loads; afterwards an Android WebView rendered from
    // diligenceHtml, at least 320 dp tall.
    if (m.showDiligence.value) NeoAlertDialog(
        onDismissRequest = HideDiligenceAction(m.showDiligence),
        confirmButton = { TextButton(onClick = HideDiligenceAction(m.showDiligence)) { Text(L("common.close")) } },
        title = { Text(L("pd.diligence")) },
        text = {
            if (m.diligenceLoading.value) CircularProgressIndicator()
            else AndroidView(factory = DiligenceWebViewFactory(m.diligenceHtml), Modifier.fillMaxWidth().heightIn(min = 320.dp),
                update = DiligenceWebViewUpdater(m.diligenceHtml))
        },
    )
}

/**
 * The file picker's result: copied to a temp file under its own name, refused above the per-file
 * limit, else uploaded as the picker mode says (a material, or a mentor attachment queued in
 * [pendingAtts]). No file picked leaves everything as it was.
 */
internal fun onFilePicked(
    uri: Uri?, context: Context, m: MaterialsState, scope: CoroutineScope, pid: String,
    pendingAtts: SnapshotStateList<MentorAttachment>, project: MutableState<Project?>,
    history: MutableState<List<HistoryMessage>>, historyTotal: MutableState<Int>,
    materials: MutableState<List<ProjectMaterial>>, reports: MutableState<List<EvaluationReport>>,
    evalTypes: MutableState<List<EvalType>>, todos: MutableState<List<TodoItem>>, evalFinished: Ref.BooleanRef,
    evalActive: MutableState<Boolean>, selectedScene: MutableState<String?>, nav: NavHostController,
    session: SessionViewModel, errorMsg: MutableState<String?>, uploadNotice: MutableState<String?>,
) {
    // A cancelled picker delivers null; returning here changes nothing, and m.uploading stays
    // false.
    if (uri == null) return
    // The picked content is copied first, so both the size check and the upload work on a local
    // file; a failed copy ends with a failure notice.
    val file = copyUriToTempFile(context, uri)
    if (file == null) {
        uploadNotice.value = Lf("upload.failed", L("upload.noExt"))
        return
    }
    // Falls back to the temp file's own name when the content provider gives no display name.
    val name = displayNameOf(context, uri) ?: file.name
    // The limit is 30 × 1024 × 1024 = 31,457,280 bytes, computed as Long; the comparison is
    // strict, so a file of exactly 30 MB passes.
    if (file.length() > MAX_UPLOAD_MB * 1024L * 1024L) {
        // Reports the size in MB with one decimal, so 33,554,432 bytes appear as 32.0.
        uploadNotice.value = Lf("upload.tooLarge", name, "%.1f".format(file.length() / 1048576.0), MAX_UPLOAD_MB.toString())
        // The copy is deleted because it will not be uploaded.
        file.delete()
        return
    }
    // Set before the coroutine starts, so the upload button is disabled at once.
    m.uploading.value = true
    scope.launch {
        // uploadPickedFile receives the kept eval type (didPickUploadType and uploadScene), the
        // picker mode, uploadNoEval and m.uploading along with the file and its name.
        uploadPickedFile(pid, file, name, m.didPickUploadType, m.uploadScene, pendingAtts, m.pickerMode, uploadNotice, scope,
            project, history, materials, reports, evalTypes, m.uploadNoEval, evalFinished, evalActive, selectedScene, nav, session,
            errorMsg, historyTotal, todos, m.uploading)
    }
}

/**
 * Evaluates the project in the selected scene and reloads it. Used-up quota also marks the session and
 * reads the quota application's status, for the apply card; each failure becomes the notice.
 */
internal fun runEvaluate(
    scope: CoroutineScope, pid: String, selectedScene: MutableState<String?>, session: SessionViewModel,
    project: MutableState<Project?>, history: MutableState<List<HistoryMessage>>,
    materials: MutableState<List<ProjectMaterial>>, reports: MutableState<List<EvaluationReport>>,
    evalTypes: MutableState<List<EvalType>>, uploadNotice: MutableState<String?>, nav: NavHostController,
    quotaAppStatus: MutableState<String?>, quotaApplyMsg: MutableState<String?>,
) {
    // Clears the previous notice so that only this attempt's outcome is shown.
    uploadNotice.value = null
    scope.launch {
        try {
            // selectedScene is read when the coroutine runs, not when runEvaluate is called.
            ApiClient.evaluate(pid, selectedScene.value)
        } catch (e: ApiException.QuotaExhausted) {
            uploadNotice.value = e.friendlyMessage()
            session.markQuotaExhausted()
            quotaApplyMsg.value = null
            // A failure or a null application leaves the status null; reading the status never
            // replaces the quota notice set above.
            quotaAppStatus.value = runCatching { ApiClient.getQuotaApplication()?.status }.getOrNull()
        } catch (e: ApiException.NeedRealname) {
            // A real-name requirement navigates away and sets no notice.
            nav.navigate("realname")
        } catch (e: Exception) {
            uploadNotice.value = e.friendlyMessage()
        }
        // Runs after success and after each caught failure, so the project view always reflects
        // the server afterwards.
        reloadProject(scope, pid, project, history, materials, reports, evalTypes, uploadNotice)
    }
}

/**
 * Evaluates after an upload or a choice in the eval-type picker: [scene] is the chosen type, none
 * for the default assessment. evalActive and evalFinished tell the screen an evaluation runs; the
 * history, reports and todos are read again once it ends.
 */
internal fun runAutoEvaluate(
    evalFinished: Ref.BooleanRef, scope: CoroutineScope, evalActive: MutableState<Boolean>,
    selectedScene: MutableState<String?>, pid: String, nav: NavHostController, session: SessionViewModel,
    errorMsg: MutableState<String?>, history: MutableState<List<HistoryMessage>>, historyTotal: MutableState<Int>,
    reports: MutableState<List<EvaluationReport>>, evalTypes: MutableState<List<EvalType>>,
    todos: MutableState<List<TodoItem>>, project: MutableState<Project?>, materials: MutableState<List<ProjectMaterial>>,
    uploadNotice: MutableState<String?>, scene: String? = null,
) {
    // Both flags are set before launching, so the screen sees a running evaluation immediately;
    // evalFinished is a plain Ref and causes no recomposition of its own.
    evalActive.value = true
    evalFinished.element = false
    scope.launch {
        try {
            // Uses the scene argument, which pickEvalType supplies, rather than the value of
            // selectedScene.
            ApiClient.evaluate(pid, scene)
        } catch (e: ApiException.QuotaExhausted) {
            // Unlike runEvaluate, failures here go to errorMsg and no quota application status is
            // read.
            errorMsg.value = e.friendlyMessage()
            session.markQuotaExhausted()
        } catch (e: ApiException.NeedRealname) {
            nav.navigate("realname")
        } catch (e: Exception) {
            errorMsg.value = e.friendlyMessage()
        }
        // evalFinished is set before evalActive turns false, so anything reacting to evalActive
        // already finds evalFinished true.
        evalFinished.element = true
        evalActive.value = false
        // Reloads after success or any caught failure.
        reloadHistoryQuiet(scope, pid, history, historyTotal, reports, evalTypes, todos)
    }
}

/**
 * The eval-type picker's choice ([typeId], none for the default). Picked before an upload, it is
 * kept for the evaluation after the file is uploaded and the file picker opens; else the
 * evaluation runs now.
 */
internal fun pickEvalType(
    didPickUploadType: Ref.BooleanRef, uploadScene: Ref.ObjectRef<String?>,
    filePicker: ManagedActivityResultLauncher<String, Uri?>, showEvalTypePicker: MutableState<Boolean>,
    pickThenUpload: MutableState<Boolean>, pickerMode: MutableState<PickerMode>, evalFinished: Ref.BooleanRef,
    scope: CoroutineScope, evalActive: MutableState<Boolean>, selectedScene: MutableState<String?>, pid: String,
    nav: NavHostController, session: SessionViewModel, errorMsg: MutableState<String?>,
    history: MutableState<List<HistoryMessage>>, historyTotal: MutableState<Int>,
    reports: MutableState<List<EvaluationReport>>, evalTypes: MutableState<List<EvalType>>,
    todos: MutableState<List<TodoItem>>, project: MutableState<Project?>, materials: MutableState<List<ProjectMaterial>>,
    uploadNotice: MutableState<String?>, typeId: String?,
) {
    // The picker is closed on both paths, before either the file picker opens or the evaluation
    // starts.
    showEvalTypePicker.value = false
    if (pickThenUpload.value) {
        // Cleared so the upload intent is used only once.
        pickThenUpload.value = false
        didPickUploadType.element = true
        uploadScene.element = typeId
        // The file picker is shared with mentor attachments, so the mode is reset to Material
        // before launching it.
        pickerMode.value = PickerMode.Material
        filePicker.launch("*/*")
    } else runAutoEvaluate(evalFinished, scope, evalActive, selectedScene, pid, nav, session, errorMsg, history, historyTotal,
        reports, evalTypes, todos, project, materials, uploadNotice, typeId)
}

/** Deletes the material (into the project's trash) and reloads the project; a failure becomes the notice. */
internal fun confirmDeleteMaterial(
    scope: CoroutineScope, pid: String, project: MutableState<Project?>, history: MutableState<List<HistoryMessage>>,
    materials: MutableState<List<ProjectMaterial>>, reports: MutableState<List<EvaluationReport>>,
    evalTypes: MutableState<List<EvalType>>, uploadNotice: MutableState<String?>,
    pendingDeleteMaterial: MutableState<ProjectMaterial?>, mat: ProjectMaterial,
) {
    // Clearing the pending material first closes the confirmation before the request starts.
    setPendingDeleteMaterial(pendingDeleteMaterial, null)
    scope.launch {
        // runCatching catches the API failure, so a failed delete only sets the notice and skips
        // the reload.
        runCatching { ApiClient.deleteMaterial(pid, mat.id) }
            .onSuccess { reloadProject(scope, pid, project, history, materials, reports, evalTypes, uploadNotice) }
            .onFailure { uploadNotice.value = it.friendlyMessage() }
    }
}

/** Downloads the material's original into the cache and hands it on; the row stays disabled meanwhile. */
internal fun downloadRaw(
    scope: CoroutineScope, downloadingRawId: MutableState<String?>, context: Context, pid: String,
    uploadNotice: MutableState<String?>, mat: ProjectMaterial,
) {
    // Marking the id before launching lets the row show its download state at once.
    downloadingRawId.value = mat.id
    scope.launch {
        runCatching {
            // The download runs on the IO dispatcher; its result is then shared from the launching
            // scope's context.
            withContext(Dispatchers.IO) {
                // Files go into a "raw" subfolder of the cache directory, created when missing.
                ApiClient.downloadMaterialRaw(pid, mat.id, mat.name, File(context.cacheDir, "raw").apply { mkdirs() })
            }
        }.onSuccess { shareFile(context, it, mat.mime ?: "application/octet-stream") }
            .onFailure { uploadNotice.value = L("pd.rawDownloadFailed") }
        // Reached after both success and failure because runCatching catches; a failure shows a
        // fixed message, not the exception's.
        downloadingRawId.value = null
    }
}

/** Reads the project's material trash again. */
internal fun reloadTrash(scope: CoroutineScope, pid: String, trashItems: MutableState<List<TrashItem>>) {
    // A failed load is caught and ignored, leaving the previous list in place.
    scope.launch { runCatching { trashItems.value = ApiClient.trashItems(pid) } }
}

/** Opens [url] in the browser. */
internal fun openUrl(context: Context, url: String) {
    // Hands the URL to whichever app handles ACTION_VIEW for it.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/** Offers a cache file through the system share sheet, as a FileProvider URI the chosen app may read. */
internal fun shareFile(context: Context, file: File, mime: String) {
    // getUriForFile throws IllegalArgumentException when the file lies outside the paths
    // configured for this authority.
    val uri = FileProvider.getUriForFile(context, "cn.melnedor.pa.fileprovider", file)
    // The content URI goes in EXTRA_STREAM, and the read grant lets the receiving app open it.
    val send = Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // The chooser has a null title, so the system's default title is used.
    context.startActivity(Intent.createChooser(send, null))
}

// 材料查看与删除状态的读写
internal fun setViewMat(viewMat: MutableState<ProjectMaterial?>, mat: ProjectMaterial?) { viewMat.value = mat }
/**
 * Passing null marks a failed load, which the viewer shows as the load-failure text.
 */
internal fun setViewMatText(viewMatText: MutableState<String?>, text: String?) { viewMatText.value = text }
internal fun setViewMatLoading(viewMatLoading: MutableState<Boolean>, loading: Boolean) { viewMatLoading.value = loading }
internal fun setPendingDeleteMaterial(state: MutableState<ProjectMaterial?>, mat: ProjectMaterial?) { state.value = mat }
/**
 * Returns null when no material is awaiting deletion.
 */
internal fun readPendingDeleteMaterial(state: MutableState<ProjectMaterial?>): ProjectMaterial? = state.value

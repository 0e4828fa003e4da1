/*
 * Renders one evaluation report row: a text column with the title, a pending badge and a scene or
 * date line, followed by icon buttons that act on that report. Every button launches a coroutine
 * in the caller's scope that calls ApiClient with pid and r.evaluationId. Each call is wrapped in
 * runCatching, so a failure becomes friendlyMessage text in errorMsg instead of escaping the
 * coroutine. All screen state lives in MutableState holders owned by the caller, and this function
 * only writes them. The add, delete and share actions replace project, history, materials, reports
 * and evalTypes together from one response, so those five states always come from the same reply.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.LibraryAddCheck
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.RateReview
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvalComment
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.ProjectMaterial
import cn.melnedor.pa.network.friendlyMessage
import cn.melnedor.pa.ui.components.BadgeChip
import cn.melnedor.pa.ui.components.BadgeKind
import cn.melnedor.pa.ui.theme.neoOrange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Declared on RowScope so that Modifier.weight is available: the text column takes all the width
 * left after the fixed-size icon buttons.
 */
@Composable
internal fun RowScope.ProjectScreenRowCardContent(
    isOwner: Boolean,
    r: EvaluationReport,
    scope: CoroutineScope,
    pid: String,
    context: Context,
    errorMsg: MutableState<String>,
    diligenceLoading: MutableState<Boolean>,
    showDiligence: MutableState<Boolean>,
    diligenceHtml: MutableState<String>,
    isBoardAdmin: State<Boolean>,
    project: MutableState<Project>,
    history: MutableState<List<HistoryMessage>>,
    materials: MutableState<List<ProjectMaterial>>,
    reports: MutableState<List<EvaluationReport>>,
    evalTypes: MutableState<List<EvalType>>,
    uploadNotice: MutableState<String>,
    commentsFor: MutableState<EvaluationReport?>,
    evalComments: MutableState<List<EvalComment>>,
) {
                        Column(modifier = Modifier.weight(1f)) {
                            // 评估报告：标题 + 场景标签/生成日期
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    r.displayTitle,
                                    style = MaterialTheme.typography.bodyLarge,
                                    color = MaterialTheme.colorScheme.onSurface,
                                )
                                // The badge appears only when structured and pendingInfo are both
                                // non-null and pendingInfo is non-empty; the == true comparison
                                // turns a null chain into false.
                                if (r.structured?.pendingInfo?.isNotEmpty() == true) { Spacer(Modifier.width(6.dp)); BadgeChip(L("pd.pendingBadge"), BadgeKind.Yellow) }
                            }
                            // A non-empty scene label takes precedence, and the generation date is
                            // shown only when sceneLabel is null or empty.
                            if (!r.sceneLabel.isNullOrEmpty()) {
                                Text(
                                    Lf("pd.reportScene", r.sceneLabel),
                                    style = MaterialTheme.typography.labelMedium,
                                    color = neoOrange,
                                )
                            } else r.ts?.let {
                                // A null or empty ts shows no second line at all. take(10) keeps
                                // at most the first ten characters, so a longer timestamp is cut
                                // and a shorter one is shown whole.
                                if (it.isNotEmpty()) {
                                    Text(
                                        Lf("pd.reportGen", it.take(10)),
                                        style = MaterialTheme.typography.labelMedium,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                        }
                        // Each click launches its own coroutine, so repeated taps start
                        // independent downloads.
                        IconButton(
                            onClick = {
                                scope.launch {
                                    // The downloaded file is handed to shareFile with the PDF MIME
                                    // type, and nothing is stored in screen state.
                                    runCatching { ApiClient.downloadEvaluation(pid, r.evaluationId) }
                                        .onSuccess { file -> shareFile(context, file, "application/pdf") }
                                        .onFailure { errorMsg.value = friendlyMessage(it) }
                                }
                            },
                        ) { Icon(Icons.Default.PictureAsPdf, L("pd.exportPdf"), tint = neoOrange) }
                        IconButton(
                            onClick = {
                                diligenceLoading.value = true
                                scope.launch {
                                    runCatching { ApiClient.diligenceReport(pid, r.evaluationId) }
                                        .onSuccess {
                                            // The HTML is stored before showDiligence turns on, so
                                            // the view opened by that flag reads this report's
                                            // HTML.
                                            diligenceHtml.value = it.html
                                            showDiligence.value = true
                                        }
                                        .onFailure { errorMsg.value = friendlyMessage(it) }
                                    // Runs after either outcome because runCatching absorbs the
                                    // failure, so the flag is always cleared once the request
                                    // finishes.
                                    diligenceLoading.value = false
                                }
                            },
                        ) { Icon(Icons.Default.FactCheck, L("pd.diligenceBtn")) }
                        // 仅项目所有者或管理员可见
                        if (isOwner || isBoardAdmin.value) {
                            IconButton(
                                onClick = {
                                    scope.launch {
                                        // On success the response carries the whole refreshed
                                        // project view, and each state is replaced by it rather
                                        // than merged.
                                        runCatching { ApiClient.addMaterial(pid, r.evaluationId) }
                                            .onSuccess { data ->
                                                project.value = data.project
                                                history.value = data.history
                                                materials.value = data.materials
                                                reports.value = data.reports
                                                evalTypes.value = data.evalTypes
                                                // The notice depends on whether any evaluation types
                                                // came back. An empty evalTypes list picks the
                                                // no-evaluation notice, and one or more entries pick
                                                // the success notice.
                                                uploadNotice.value = if (data.evalTypes.isNotEmpty()) L("pd.addMaterialSuccessNotice")
                                                else L("pd.addMaterialNoEvalNotice")
                                            }
                                            .onFailure { errorMsg.value = friendlyMessage(it) }
                                    }
                                },
                            ) { Icon(Icons.Default.LibraryAddCheck, L("pd.addMaterialBtn")) }
                        }
                        IconButton(
                            onClick = {
                                scope.launch {
                                    // This button is shown whatever the values of isOwner and
                                    // isBoardAdmin. It refreshes the same five states as the add
                                    // action but sets no upload notice.
                                    runCatching { ApiClient.deleteMaterial(pid, r.evaluationId) }
                                        .onSuccess { data ->
                                            project.value = data.project
                                            history.value = data.history
                                            materials.value = data.materials
                                            reports.value = data.reports
                                            evalTypes.value = data.evalTypes
                                        }
                                        .onFailure { errorMsg.value = friendlyMessage(it) }
                                }
                            },
                        ) { Icon(Icons.Default.LibraryAddCheck, L("pd.kneelRemoveBtn")) }
                        IconButton(
                            onClick = {
                                scope.launch {
                                    runCatching { ApiClient.shareReport(pid, r.evaluationId) }
                                        .onSuccess { data ->
                                            project.value = data.project
                                            history.value = data.history
                                            materials.value = data.materials
                                            reports.value = data.reports
                                            evalTypes.value = data.evalTypes
                                            // Set after the states are replaced; apart from the
                                            // refreshed data, this is the only feedback the share
                                            // action gives.
                                            uploadNotice.value = L("pd.shareLinkCopyInfo")
                                        }
                                        .onFailure { errorMsg.value = friendlyMessage(it) }
                                }
                            },
                        ) { Icon(Icons.Default.AccountBox, L("pd.shareProjectBtn")) }
                        IconButton(
                            onClick = {
                                commentsFor.value = r
                                scope.launch {
                                    runCatching { ApiClient.evalComments(pid, r.evaluationId) }
                                        .onSuccess { list -> evalComments.value = list }
                                        .onFailure { evalComments.value = emptyList() }
                                }
                            },
                        ) { Icon(Icons.Default.RateReview, L("pd.commentsBtn")) }
}

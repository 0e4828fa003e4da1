/*
 * Renders one evaluation report row: a text column with the title, a pending badge and a scene or
 * date line, followed by icon buttons that act on that report: the due-diligence summary, the share
 * link and the comments, each through its own action class in the caller's scope. All screen state
 * lives in MutableState holders owned by the caller, and this function only writes them.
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
import androidx.compose.material.icons.filled.RateReview
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.EvalComment
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.ui.components.BadgeChip
import cn.melnedor.pa.ui.components.BadgeKind
import cn.melnedor.pa.ui.theme.neoOrange
import kotlinx.coroutines.CoroutineScope

/**
 * Declared on RowScope so that Modifier.weight is available: the text column takes all the width
 * left after the fixed-size icon buttons.
 */
@Composable
internal fun RowScope.ProjectScreenRowCardContent(
    r: EvaluationReport,
    scope: CoroutineScope,
    pid: String,
    context: Context,
    errorMsg: MutableState<String?>,
    diligenceLoading: MutableState<Boolean>,
    showDiligence: MutableState<Boolean>,
    diligenceHtml: MutableState<String?>,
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
                        IconButton(
                            onClick = DiligenceAction(scope, diligenceLoading, showDiligence, pid, r, diligenceHtml, errorMsg),
                        ) { Icon(Icons.Default.FactCheck, L("pd.diligence")) }
                        IconButton(onClick = ShareLinkAction(scope, pid, r, context, errorMsg)) {
                            Icon(Icons.Default.AccountBox, L("pd.shareReport"))
                        }
                        IconButton(
                            onClick = LoadCommentsAction(r, scope, commentsFor, pid, evalComments),
                        ) { Icon(Icons.Default.RateReview, L("pd.commentsBtn")) }
}

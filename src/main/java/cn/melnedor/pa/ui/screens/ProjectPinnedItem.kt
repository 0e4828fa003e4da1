/*
 * Draws one pinned-message row on a project screen: the pin text, plus an unpin button shown only
 * when the user can write. The many MutableState parameters are not read here. They are passed
 * straight to reloadProject, so that after a click the host's project, history, materials,
 * reports, eval types and upload notice are all refreshed.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.PinnedMessage
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.ProjectMaterial
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.ui.theme.neoOrange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 置顶栏项目（依赖宿主状态）
// 渲染一条置顶（展示文本 + 取消置顶按钮）
@Composable
internal fun LazyItemScope.ProjectPinnedItem(
    pin: PinnedMessage, canWrite: Boolean, scope: CoroutineScope, pid: String,
    project: MutableState<Project?>, history: MutableState<List<HistoryMessage>>,
    materials: MutableState<List<ProjectMaterial>>, reports: MutableState<List<EvaluationReport>>,
    evalTypes: MutableState<List<EvalType>>, uploadNotice: MutableState<String?>,
) {
    // Modifier order matters here: the first padding leaves a 4dp gap below the row, outside the
    // tint. Clip and then background draw the rounded orange box. The last padding insets the
    // content inside that box.
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp)
            .clip(RoundedCornerShape(10.dp)).background(neoOrange.copy(alpha = 0.08f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text all the width the button leaves, which keeps the button at the
        // right edge. Long pins are cut off after two lines.
        Text("📌 ${pin.text}", modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 2,
            style = MaterialTheme.typography.labelMedium)
        if (canWrite) {
            TextButton(onClick = {
                scope.launch {
                    // 取消置顶失败也照常刷新项目
                    runCatching { ApiClient.unpinMessage(pid) }
                    // The reload runs in the same coroutine after the unpin call returns, so it
                    // fetches the project state only after the request has finished.
                    reloadProject(scope, pid, project, history,
                        materials, reports, evalTypes, uploadNotice)
                }
            }) { PinnedItemText() }
        }
    }
}

// 文案片段：置顶项取消按钮标签
@Composable
private fun PinnedItemText() = Text(L("pd.unpin"), color = neoOrange)

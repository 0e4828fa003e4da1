/*
 * Builds the message-list rows of a project screen inside a LazyColumn: invoking it with a
 * LazyListScope adds either an empty-state notice or, when history exists, an optional pinned
 * banner, a load-earlier button and one row per history message. After those, whatever the
 * history, it appends a pending bubble while sending is true and a quota-exhausted prompt with an
 * apply button. Every input is a Compose state holder read during emission, so the rows follow
 * changes to history, sending, quota and selection state. Tapping a bubble or timeline entry
 * writes that message into zoomMsg.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Holds the screen's state holders so the row-building block can be passed as a plain
 * (LazyListScope) -> Unit; values are read when invoke runs, not when the object is built.
 */
internal class ProjectHistoryList(
    private val history: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.HistoryMessage>>,
    private val canWrite: Boolean,
    private val materials: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.ProjectMaterial>>,
    private val project: androidx.compose.runtime.MutableState<cn.melnedor.pa.network.Project?>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val pid: String,
    private val reports: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.EvaluationReport>>,
    private val evalTypes: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.EvalType>>,
    private val uploadNotice: androidx.compose.runtime.MutableState<String?>,
    private val historyTotal: androidx.compose.runtime.MutableState<Int>,
    private val loadingEarlier: androidx.compose.runtime.MutableState<Boolean>,
    private val user: androidx.compose.runtime.State<cn.melnedor.pa.network.User?>,
    private val zoomMsg: androidx.compose.runtime.MutableState<cn.melnedor.pa.network.HistoryMessage?>,
    private val sending: androidx.compose.runtime.MutableState<Boolean>,
    private val quotaExhausted: androidx.compose.runtime.State<Boolean>,
    private val quotaAppStatus: androidx.compose.runtime.MutableState<String?>,
    private val applyingQuota: androidx.compose.runtime.MutableState<Boolean>,
    private val session: cn.melnedor.pa.auth.SessionViewModel,
    private val quotaApplyMsg: androidx.compose.runtime.MutableState<String?>,
    private val quotaPacks: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.QuotaPackage>>,
    private val selectedPack: androidx.compose.runtime.MutableState<String?>,
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    // The parameter is the LazyListScope being filled; inside `with`, each item or itemsIndexed
    // call appends rows, so call order here is the on-screen order from top to bottom.
    override fun invoke(listScope: androidx.compose.foundation.lazy.LazyListScope) {
        with(listScope) {
                // An empty history yields one centered placeholder row, so the pinned banner and
                // load-earlier button never appear without messages.
                if (history.value.isEmpty()) {
                    item {
                        Column(
                            Modifier.fillMaxWidth().padding(vertical = 140.dp, horizontal = 40.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                "这条线索还没有消息",
                                style = MaterialTheme.typography.titleMedium,
                                color = PaTokens.Ink2
                            )
                            Spacer(Modifier.height(14.dp))
                            // The first matching case wins: without write access that hint shows
                            // even if materials exist; otherwise any material
                            // selects the ask-directly hint, and only with none does it suggest
                            // sending a first analysis.
                            Text(
                                if (!canWrite) "暂时无法发送消息"
                                else if (materials.value.isNotEmpty()) "可以直接向 PA 提问"
                                else "发送第一条分析开始整理",
                                style = MaterialTheme.typography.bodySmall,
                                color = PaTokens.Ink3
                            )
                        }
                    }
                } else {
                    // 置顶消息：钉在列表最上方
                    project.value?.pinned?.let { pinned ->
                        item { ProjectPinnedItem(pinned, canWrite, scope, pid, project, history, materials, reports, evalTypes, uploadNotice) }
                    }
                    // 加载更早的历史消息
                    if (historyTotal.value > history.value.size) item {
                        // Shown only while historyTotal exceeds the loaded count, e.g. 120 against
                        // 50 loaded; once the counts are equal the row disappears. While
                        // loadingEarlier is true the button is disabled and shows the loading
                        // label.
                        LoadEarlierItem(scope, loadingEarlier, historyTotal, history, pid)
                    }
                    // 消息平铺展开：时间分隔与同一发送者的连续气泡由 HistoryMessageItem 处理
                    itemsIndexed(history.value, key = MessageIdKey) { i, _ ->
                        HistoryMessageItem(history.value, history, user, project, zoomMsg, i)
                    }
                }
                // 发送中的用户消息占位气泡
                if (sending.value) item { UserBubblePending() }
                // 配额耗尽引导卡片（留在列表最底）
                if (quotaExhausted.value) item {
                    QuotaCardItem(quotaAppStatus, scope, applyingQuota, session, quotaApplyMsg, quotaPacks, selectedPack)
                }
        }
    }
}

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
private class ProjectHistoryList(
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
) : kotlin.jvm.functions.Function1<androidx.compose.foundation.lazy.LazyListScope, kotlin.Unit> {
    // The parameter is the LazyListScope being filled; inside `with`, each item or itemsIndexed
    // call appends rows, so call order here is the on-screen order from top to bottom.
    override fun invoke(LazyColumn: androidx.compose.foundation.lazy.LazyListScope) {
        with(LazyColumn) {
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
                            // even if active materials exist; otherwise any active material
                            // selects the ask-directly hint, and only with none does it suggest
                            // sending a first analysis.
                            Text(
                                if (!canWrite) "暂时无法发送消息"
                                else if (materials.value.any { it.isActive }) "可以直接向 PA 提问"
                                else "发送第一条分析开始整理",
                                style = MaterialTheme.typography.bodySmall,
                                color = PaTokens.Ink3
                            )
                        }
                    }
                } else {
                    // 置顶消息：钉在列表最上方
                    project.value?.pinned?.let { pinned ->
                        item {
                            // The first padding sets the outer margin, clip and background then
                            // paint the rounded card, and the second padding insets the icon and
                            // text inside it.
                            Row(
                                Modifier.fillMaxWidth().padding(start = 14.dp, end = 14.dp, top = 14.dp, bottom = 4.dp)
                                    .clip(RoundedCornerShape(PaTokens.RadiusCard))
                                    .background(PaTokens.Soft)
                                    .padding(horizontal = 12.dp, vertical = 10.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                Icon(Icons.Outlined.PushPin, null, tint = PaTokens.Ink3, modifier = Modifier.size(15.dp))
                                Spacer(Modifier.width(8.dp))
                                // Long pinned content is cut to two lines with an ellipsis;
                                // weight(1f) gives the text the width left after the icon and
                                // spacer, so it wraps instead of overflowing the row.
                                Text(
                                    pinned.content,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = PaTokens.Ink2,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier.weight(1f)
                                )
                            }
                        }
                    }
                    // 加载更早的历史消息
                    if (historyTotal.value > history.value.size) item {
                        // Shown only while historyTotal exceeds the loaded count, e.g. 120 against
                        // 50 loaded; once the counts are equal the row disappears. While
                        // loadingEarlier is true the button is disabled and shows the loading
                        // label.
                        OutlinedButton(
                            onClick = {},
                            enabled = !loadingEarlier.value,
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
                            shape = RoundedCornerShape(PaTokens.RadiusCard),
                            border = BorderStroke(1.dp, PaTokens.HairlineStrong),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = PaTokens.Ink2)
                        ) { Text(if (loadingEarlier.value) "加载中…" else "加载更早的消息") }
                    }
                    // 消息平铺展开
                    itemsIndexed(
                        history.value,
                        key = { _, m -> m.content_raw.id }
                    ) { _, m ->
                        if (m.user_message != null) {
                            // Rows are keyed by content_raw.id, so ids must be unique within
                            // history or LazyColumn throws on the duplicate; stable keys also keep
                            // row state attached when messages are added above. A non-null
                            // user_message selects a bubble capped at 86% of the width, using the
                            // project's nickname settings.
                            UserBubble(
                                m,
                                user.value,
                                project.value?.custom_nickname,
                                project.value?.nickname_all,
                                maxWidthFraction = 0.86f
                            ) { zoomMsg.value = m }
                        } else {
                            // Every entry without user_message is drawn as a timeline with extra
                            // top padding; both branches report a tap by setting zoomMsg to the
                            // same message.
                            Box(Modifier.padding(start = 14.dp, end = 14.dp, top = 26.dp)) {
                                Timeline(m, onZoom = { zoomMsg.value = m })
                            }
                        }
                    }
                }
                // 发送中的用户消息占位气泡
                if (sending.value) item { UserBubblePending() }
                // 配额耗尽引导气泡（留在列表最底）
                if (quotaExhausted.value) item {
                    // Added after the pending bubble, so whenever quotaExhausted is true this
                    // prompt is the last row, even when history is empty.
                    Column(
                        Modifier.fillMaxWidth().padding(start = 14.dp, end = 14.dp, top = 26.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Row(
                            Modifier.clip(RoundedCornerShape(18.dp))
                                .background(PaTokens.Soft)
                                .padding(horizontal = 14.dp, vertical = 9.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Outlined.Bolt, null, tint = PaTokens.Ink3, modifier = Modifier.size(14.dp))
                            Spacer(Modifier.width(6.dp))
                            Text(
                                "当前会话限制次数已用完，点击图标重置次数",
                                style = MaterialTheme.typography.bodySmall,
                                color = PaTokens.Ink3
                            )
                        }
                        Spacer(Modifier.height(6.dp))
                        // Enabled only with a pack selected, no submission running and a status
                        // other than pending; the guards in onClick repeat those checks. A click
                        // without a selection sets quotaApplyMsg, which then replaces the label
                        // below.
                        Button(
                            onClick = {
                                if (quotaAppStatus.value == "pending") return@Button
                                // 必须手动选择一档；未选时提示并保持发送按钮不可用，不默认任何档位
                                if (selectedPack.value == null) {
                                    // This text keeps overriding the button label until
                                    // quotaApplyMsg is set back to null.
                                    quotaApplyMsg.value = "请先点选一个额度等级"
                                    return@Button
                                }
                            },
                            enabled = selectedPack.value != null && !applyingQuota.value && quotaAppStatus.value != "pending",
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = PaTokens.Accent,
                                contentColor = PaTokens.OnAccent,
                                disabledContainerColor = PaTokens.SoftStrong,
                                disabledContentColor = PaTokens.Ink3
                            ),
                            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 9.dp)
                        ) {
                            // quotaApplyMsg takes priority; otherwise a running submission
                            // outranks the pending status, and the selection prompt is the
                            // fallback. For example, applyingQuota true with status pending shows
                            // the submitting text.
                            Text(
                                quotaApplyMsg.value
                                    ?: when {
                                        applyingQuota.value -> "提交中…"
                                        quotaAppStatus.value == "pending" -> "申请中"
                                        else -> "选择额度档位后申请"
                                    },
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
        }
    }
}

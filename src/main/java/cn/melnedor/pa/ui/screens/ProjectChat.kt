/*
 * The project chat's rows: the design tokens of the chat, time dividers and grouping of
 * consecutive messages, the message bubble (the user's own bubble or the assistant's timeline
 * entry, with a menu to enlarge or copy), the pending bubble while a message is on its way, and
 * the quota card that asks for a package when the chat quota is used up.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.QuotaPackage
import cn.melnedor.pa.ui.components.MarkdownText
import cn.melnedor.pa.ui.theme.neoBlue
import java.time.Duration
import java.time.LocalDateTime

/** 对话页的颜色与圆角。 */
internal object PaTokens {
    val Ink2 = Color(0xFF4B5563)
    val Ink3 = Color(0xFF8B93A1)
    val Soft = Color(0x0F1F2937)
    val SoftStrong = Color(0x1F1F2937)
    val HairlineStrong = Color(0x331F2937)
    val Accent: Color get() = neoBlue
    val OnAccent = Color.White
    val RadiusCard = 14.dp
}

/** Gap after which a message starts a new time block. */
private val TIME_BLOCK: Duration = Duration.ofMinutes(5)

private fun tsOf(m: HistoryMessage): LocalDateTime? = m.ts?.let { runCatching { LocalDateTime.parse(it.take(19)) }.getOrNull() }

/** A divider goes above the first message and above one sent more than five minutes after the one before. */
internal fun needsTimeDivider(list: List<HistoryMessage>, index: Int): Boolean {
    if (index == 0) return list[0].ts != null
    val a = tsOf(list[index - 1]) ?: return false
    val b = tsOf(list[index]) ?: return false
    return Duration.between(a, b) > TIME_BLOCK
}

/** A message follows the one before from the same sender within the same time block. */
internal fun isGrouped(list: List<HistoryMessage>, index: Int): Boolean =
    index > 0 && list[index - 1].role == list[index].role && list[index - 1].sender == list[index].sender &&
        !needsTimeDivider(list, index)

@Composable
internal fun TimeDivider(ts: String?) {
    Text(
        ts.orEmpty().take(16).replace('T', ' '),
        modifier = Modifier.fillMaxWidth().padding(top = 18.dp, bottom = 2.dp),
        style = MaterialTheme.typography.labelSmall,
        color = PaTokens.Ink3,
        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
    )
}

/**
 * One message: the user's bubble or the assistant's timeline entry. A tap opens its menu, which
 * enlarges the message (the screen's zoom with quote, pin and regenerate) or copies it.
 */
@Composable
internal fun MessageBubble(
    m: HistoryMessage, selfName: String, selfEmail: String, project: Project?, isGrouped: Boolean,
    onZoom: (HistoryMessage) -> Unit,
) {
    val menuOpen = remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current
    Box(Modifier.fillMaxWidth().padding(start = 14.dp, end = 14.dp, top = if (isGrouped) 4.dp else 14.dp)) {
        if (m.isUser) {
            // 自己发的标「我」，团队里其他人的消息标其名字；同一发送者连续的消息不再重复
            val mine = m.sender == null || m.sender == selfName || m.sender.equals(selfEmail, true)
            UserBubble(m, if (isGrouped) null else if (mine) L("pd.me") else m.sender, maxWidthFraction = 0.86f) { menuOpen.value = true }
        } else {
            Timeline(m, onZoom = { menuOpen.value = true })
        }
        DropdownMenu(menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
            DropdownMenuItem(text = { Text(L("pd.zoomView")) }, onClick = ZoomMessageAction(onZoom, m, menuOpen))
            DropdownMenuItem(text = { Text(L("common.copy")) }, onClick = CopyMessageAction(clipboard, m, menuOpen))
        }
    }
}

/** The user's message, right-aligned in the accent colour, at most [maxWidthFraction] of the screen wide. */
@Composable
internal fun UserBubble(m: HistoryMessage, name: String?, maxWidthFraction: Float, onZoom: () -> Unit) {
    val maxWidth = LocalConfiguration.current.screenWidthDp.dp * maxWidthFraction
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
        name?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = PaTokens.Ink3) }
        Box(
            Modifier.widthIn(max = maxWidth).clip(RoundedCornerShape(PaTokens.RadiusCard))
                .background(PaTokens.Accent).clickable(onClick = onZoom)
                .padding(horizontal = 12.dp, vertical = 9.dp)
        ) { Text(m.content.orEmpty(), color = PaTokens.OnAccent) }
    }
}

/** The assistant's reply or a system notice (material, evaluation), full width as Markdown. */
@Composable
internal fun Timeline(m: HistoryMessage, onZoom: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onZoom)) {
        if (m.isSystem) Text(L("pd.systemMessage"), style = MaterialTheme.typography.labelSmall, color = PaTokens.Ink3)
        MarkdownText(m.content.orEmpty(), color = MaterialTheme.colorScheme.onSurface)
    }
}

/** 发送中的占位气泡 */
@Composable
internal fun UserBubblePending() {
    Row(Modifier.fillMaxWidth().padding(start = 14.dp, end = 14.dp, top = 14.dp), horizontalArrangement = Arrangement.End) {
        Box(Modifier.clip(RoundedCornerShape(PaTokens.RadiusCard)).background(PaTokens.SoftStrong).padding(horizontal = 14.dp, vertical = 9.dp)) {
            Text("…", color = PaTokens.Ink2)
        }
    }
}

/**
 * The used-up quota card: pick a package, apply, refresh the application's status. [message] is
 * the result of the last apply or refresh.
 */
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
internal fun QuotaApplyCard(
    status: String?, onApply: () -> Unit, onRefresh: () -> Unit, isApplying: Boolean, message: String?,
    packs: List<QuotaPackage>, selectedPack: String?, onSelectPack: (String) -> Unit,
) {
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
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            packs.forEach { p ->
                                FilterChip(selected = p.id == selectedPack, onClick = QuotaPackageSelected(onSelectPack, p),
                                    label = { Text(p.label) })
                            }
                        }
                        // Enabled only with a pack selected, no submission running and a status
                        // other than pending; the guards in onClick repeat those checks.
                        Button(
                            onClick = {
                                if (status == "pending") return@Button
                                // 必须手动选择一档；未选时保持按钮不可用，不默认任何档位
                                if (selectedPack == null) return@Button
                                onApply()
                            },
                            enabled = selectedPack != null && !isApplying && status != "pending",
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
                            // A running submission shows the spinner; the pending status its own
                            // text; otherwise the apply label.
                            if (status == "pending" && !isApplying) Text(
                                L("pd.applyPending"),
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Medium
                            ) else QuotaApplyLabel(isApplying)
                        }
                        message?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = PaTokens.Ink2) }
                        if (status != null) TextButton(onClick = onRefresh) { Text(L("pd.applyRefresh")) }
                    }
}

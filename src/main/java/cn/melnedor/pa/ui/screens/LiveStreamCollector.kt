/*
 * Appends streamed messages whose sse- index reaches past the current history length, so earlier,
 * replayed items are skipped.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.HistoryMessage
import kotlinx.coroutines.flow.FlowCollector

/** 只追加 "sse-" 序号不小于当前历史条数的消息，已在历史中的序号忽略 */
private class LiveStreamCollector(
    private val history: MutableState<List<HistoryMessage>>,
) : FlowCollector<HistoryMessage> {
    override suspend fun emit(cumulated: HistoryMessage) {
        // 无法解析序号时按 -1 处理，即不追加
        val idx = cumulated.id.removePrefix("sse-").toIntOrNull() ?: -1
        // With 3 messages in history, sse-3 is appended, while sse-2 or an unparsable id is
        // dropped.
        if (idx >= history.value.size) history.value = history.value + cumulated
    }
}

/*
 * Appends streamed messages that history does not hold yet, so items already read through the
 * history are skipped.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.HistoryMessage
import kotlinx.coroutines.flow.FlowCollector

/** 只追加历史中还没有的消息（按 stableId 判重） */
internal class LiveStreamCollector(
    private val history: MutableState<List<HistoryMessage>>,
) : FlowCollector<HistoryMessage> {
    override suspend fun emit(value: HistoryMessage) {
        // History and events build the same stableId for the same message, so one read through
        // both is shown once.
        if (history.value.none { it.id == value.id }) history.value = history.value + value
    }
}

/*
 * Collects streamed history messages, appends each one to the end of history and raises the shared
 * sseDelivered flag.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.HistoryMessage
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/** 标记已收到 SSE 消息，并把消息直接追加到历史末尾 */
private class SseDeliveryCollector(
    private val sseDelivered: Ref.BooleanRef,
    private val history: MutableState<List<HistoryMessage>>,
) : FlowCollector<HistoryMessage> {
    override suspend fun emit(msg: HistoryMessage) {
        sseDelivered.element = true
        // Assigning a new list instead of mutating it lets Compose observe the change.
        history.value = history.value + msg
    }
}

/*
 * Ignores the message itself and stays true until evalFinished is set.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.HistoryMessage
import kotlin.jvm.internal.Ref

/** 评估尚未结束时继续接收消息 */
private suspend fun HistoryMessage.isEvalPending(evalFinished: Ref.BooleanRef): Boolean {
    return !evalFinished.element
}

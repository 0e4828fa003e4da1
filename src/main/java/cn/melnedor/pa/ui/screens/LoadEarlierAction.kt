/*
 * Wraps the host's states and project id in a function object, so the load-earlier call can be
 * passed as a plain () -> Unit callback.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.HistoryMessage
import kotlinx.coroutines.CoroutineScope

// 辅助类：loadEarlier 封装
internal class LoadEarlierAction(
    private val scope: CoroutineScope,
    private val loadingEarlier: MutableState<Boolean>,
    private val historyTotal: MutableState<Int>,
    private val history: MutableState<List<HistoryMessage>>,
    private val pid: String
) : () -> Unit {
    /**
     * Each call passes the same MutableState holders, so loadEarlier always works on their current
     * values.
     */
    override fun invoke() = loadEarlier(scope, loadingEarlier, historyTotal, history, pid)
}

/*
 * A no-argument click callback that first clears zoomMsg on the calling thread, then launches the
 * coroutine built by refreshBlock in scope, passing the project id, the selected scene and every
 * state that refresh fills.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.TodoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ProjectScreen 刷新动作实现：关闭缩放层并在协程中刷新数据。
internal class ProjectScreenRefreshAction(
    private val scope: CoroutineScope,
    private val zoomMsg: MutableState<HistoryMessage?>,
    private val pid: String,
    private val selectedScene: MutableState<String?>,
    private val history: MutableState<List<HistoryMessage>>,
    private val historyTotal: MutableState<Int>,
    private val reports: MutableState<List<EvaluationReport>>,
    private val evalTypes: MutableState<List<EvalType>>,
    private val todos: MutableState<List<TodoItem>>,
    private val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        zoomMsg.value = null
        // invoke returns as soon as the launch is scheduled and the refresh runs later in scope,
        // so zoomMsg is already null when it starts.
        scope.launch(block = refreshBlock(pid, selectedScene, scope, history, historyTotal, reports, evalTypes, todos, errorMsg))
    }
}

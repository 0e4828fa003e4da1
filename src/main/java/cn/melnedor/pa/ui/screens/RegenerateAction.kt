package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.TodoItem
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 重新生成（type = regenerate） */
internal class RegenerateAction(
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
        // The zoom view is closed at once, before the network call, so it shuts even if the
        // request fails.
        zoomMsg.value = null
        scope.launch {
            runCatching {
                // selectedScene is read when the coroutine runs, not when the handler was created.
                // The value the call returns is ignored, because only success or failure matters
                // here.
                ApiClient.regenerate(pid, "regenerate", selectedScene.value)
            }.onSuccess {
                reloadHistoryQuiet(scope, pid, history, historyTotal,
                    reports, evalTypes, todos)
            }.onFailure { errorMsg.value = it.friendlyMessage() }
        }
    }
}

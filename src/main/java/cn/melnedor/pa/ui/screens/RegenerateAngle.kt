/*
 * Does the same regenerate-then-reload work as RegenerateAction, but with type "angle". As a
 * suspend function, it runs inside the caller's coroutine and does not clear zoomMsg.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.TodoItem
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope

/** 按角度重新生成（type = angle）。 */
internal suspend fun regenerateAngle(
    scope: CoroutineScope,
    pid: String,
    selectedScene: MutableState<String?>,
    history: MutableState<List<HistoryMessage>>,
    historyTotal: MutableState<Int>,
    reports: MutableState<List<EvaluationReport>>,
    evalTypes: MutableState<List<EvalType>>,
    todos: MutableState<List<TodoItem>>,
    errorMsg: MutableState<String?>,
) {
    // The call suspends until the server answers. scope is not used for this call and is only
    // passed on to reloadHistoryQuiet.
    runCatching {
        ApiClient.regenerate(pid, "angle", selectedScene.value)
    }.onSuccess {
        // The refreshed lists reach the UI through the shared MutableState holders. A failure at
        // any stage is caught here and only sets errorMsg.
        reloadHistoryQuiet(scope, pid, history, historyTotal,
            reports, evalTypes, todos)
    }.onFailure { errorMsg.value = it.friendlyMessage() }
}

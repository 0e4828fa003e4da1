/*
 * Toggles one message's pin, choosing unpin or pin from the isPinned flag captured at construction
 * rather than read at call time. The request, clearing zoomMsg and reloadProject run in that order
 * inside one coroutine in scope, so the overlay closes only after the request ends.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.ProjectMaterial
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ProjectScreen 置顶动作实现：按当前置顶状态发起置顶或取消置顶。
internal class ProjectScreenPinAction(
    private val scope: CoroutineScope,
    private val isPinned: Boolean,
    private val pid: String,
    private val message: HistoryMessage,
    private val history: MutableState<List<HistoryMessage>>,
    private val zoomMsg: MutableState<HistoryMessage?>,
    private val project: MutableState<Project?>,
    private val materials: MutableState<List<ProjectMaterial>>,
    private val reports: MutableState<List<EvaluationReport>>,
    private val evalTypes: MutableState<List<EvalType>>,
    private val uploadNotice: MutableState<String?>,
    private val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // runCatching catches any exception from either request, so the overlay still closes
            // and the project still reloads after a failure, which errorMsg shows.
            val r = if (isPinned) runCatching { ApiClient.unpinMessage(pid) }
            else runCatching {
                // pin 接口需要消息索引，用全量 history 定位；找不到时取 0
                val idx = history.value.indexOfFirst { it.id == message.id }.coerceAtLeast(0)
                // A 500-character message sends only its first 200 characters, and null content
                // sends an empty string.
                ApiClient.pinMessage(pid, idx, message.content.orEmpty().take(200))
            }
            r.onFailure { errorMsg.value = it.friendlyMessage() }
            zoomMsg.value = null
            reloadProject(scope, pid, project, history, materials, reports, evalTypes, uploadNotice)
        }
    }
}

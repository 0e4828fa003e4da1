/*
 * Flips a report's public flag on the server, then reloads the project so the report list shows
 * the new state; failures set the shared error message. The project, history, materials, reports,
 * evalTypes and uploadNotice states are held only so they can be handed to reloadProject.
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

/**
 * 报告「公开/撤销公开」按钮 onClick，按当前 is_public 切换，
 * 成功后重新加载项目以刷新报告列表；失败时提示消息。
 */
internal class TogglePublicAction(
    private val report: EvaluationReport,
    private val scope: CoroutineScope,
    private val pid: String,
    private val project: MutableState<Project?>,
    private val history: MutableState<List<HistoryMessage>>,
    private val materials: MutableState<List<ProjectMaterial>>,
    private val reports: MutableState<List<EvaluationReport>>,
    private val evalTypes: MutableState<List<EvalType>>,
    private val uploadNotice: MutableState<String?>,
    private val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The target value is computed once from the report this action was built with, and null
        // counts as private: isPublic = null or false gives next = true, and isPublic = true gives
        // next = false.
        val next = !(report.isPublic ?: false)
        scope.launch {
            runCatching { ApiClient.setEvalPublic(pid, report.id, next) }
                .onSuccess {
                    // The report object here is never modified, so the new flag shows only through
                    // the states refreshed by reloadProject.
                    reloadProject(
                        scope, pid, project, history, materials, reports, evalTypes, uploadNotice,
                    )
                }
                .onFailure { e -> errorMsg.value = e.friendlyMessage() }
        }
    }
}

/*
 * Flips a project's archived state in the background. On success it refreshes the project's own
 * data and then the session's project list. Any failure is shown through errorMsg.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.ProjectMaterial
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 切换归档状态；成功后刷新项目并重新加载项目列表。 */
internal class ToggleArchiveAction(val scope: CoroutineScope, val pid: String, val project: MutableState<Project?>, val session: SessionViewModel, val history: MutableState<List<HistoryMessage>>, val materials: MutableState<List<ProjectMaterial>>, val reports: MutableState<List<EvaluationReport>>, val evalTypes: MutableState<List<EvalType>>, val uploadNotice: MutableState<String?>, val errorMsg: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        scope.launch {
            runCatching {
                // Status is read when the coroutine runs; any value but "archived", or a null
                // project, requests archiving, e.g. "active" sends true.
                val toArchived = (project.value?.status != "archived")
                ApiClient.setProjectArchived(pid, toArchived)
            }.onSuccess {
                reloadProject(scope, pid, project, history, materials, reports, evalTypes, uploadNotice)
                // Runs only on success, after the single-project refresh call has been made.
                session.reloadProjects()
            }.onFailure { errorMsg.value = it.friendlyMessage() }
        }
    }
}

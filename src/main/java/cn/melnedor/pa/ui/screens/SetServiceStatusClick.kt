/*
 * Click callback that sends the fixed status st for project pid and then refreshes the project's
 * state. On success, reloadProject refreshes the project, history, materials, reports, evalTypes
 * and uploadNotice. On failure, only errorMsg is set.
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

class SetServiceStatusClick(
    private val scope: CoroutineScope,
    private val pid: String,
    private val st: String,
    private val project: MutableState<Project?>,
    private val history: MutableState<List<HistoryMessage>>,
    private val materials: MutableState<List<ProjectMaterial>>,
    private val reports: MutableState<List<EvaluationReport>>,
    private val evalTypes: MutableState<List<EvalType>>,
    private val uploadNotice: MutableState<String?>,
    private val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // invoke returns at once. The request and what follows it run later in the coroutine
        // launched on scope.
        scope.launch {
            // A failed request skips the reload, so the shown state stays as it was and the user
            // sees only errorMsg.
            runCatching { ApiClient.setServiceStatus(pid, st) }
                .onSuccess { reloadProject(scope, pid, project, history, materials, reports, evalTypes, uploadNotice) }
                .onFailure { errorMsg.value = it.friendlyMessage() }
        }
    }
}

/*
 * Sends a useful vote for one evaluation report, then reloads the project. The class serves as a
 * no-argument callback, and each call launches its own coroutine, so repeated taps send repeated
 * requests.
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

internal class EvalFeedbackUsefulAction(
    private val scope: CoroutineScope,
    private val pid: String,
    private val report: EvaluationReport,
    private val project: MutableState<Project?>,
    private val history: MutableState<List<HistoryMessage>>,
    private val materials: MutableState<List<ProjectMaterial>>,
    private val reports: MutableState<List<EvaluationReport>>,
    private val evalTypes: MutableState<List<EvalType>>,
    private val uploadNotice: MutableState<String?>,
    private val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Passing true marks the report useful. runCatching turns any thrown exception into a
            // failure result instead of letting it escape the coroutine.
            runCatching { ApiClient.evalFeedback(pid, report.id, true) }
                .onSuccess {
                    // The reload runs only after the vote succeeds, and errorMsg is not cleared
                    // here.
                    reloadProject(scope, pid, project, history, materials, reports, evalTypes, uploadNotice)
                }
                .onFailure { e -> errorMsg.value = e.friendlyMessage() }
        }
    }
}

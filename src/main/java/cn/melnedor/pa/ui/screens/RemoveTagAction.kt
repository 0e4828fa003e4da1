/*
 * Removes one tag from a project. It sends the project's tag list without that tag to the server.
 * On success it reloads the full project state, and on failure it shows an error message.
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

internal class RemoveTagAction(
    private val scope: CoroutineScope,
    private val pid: String,
    private val curTags: List<String>,
    private val tag: String,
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
            runCatching {
                // The list comes from the curTags snapshot taken at construction, and every entry
                // equal to tag is dropped. For example, [a, b, a] without a sends [b]. If tag is
                // absent, the unchanged list is still sent.
                ApiClient.setProjectTags(pid, curTags.filter { t -> t != tag })
            }.onSuccess {
                // Project, history, materials, reports, eval types and upload notice are all
                // reloaded together, so the screen shows the server's tags rather than a local
                // edit.
                reloadProject(scope, pid, project, history, materials, reports, evalTypes, uploadNotice)
            }.onFailure { errorMsg.value = it.friendlyMessage() }
        }
    }
}

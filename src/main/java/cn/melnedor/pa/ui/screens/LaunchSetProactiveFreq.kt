/*
 * A callback that, when invoked, launches a coroutine in scope to save frequency f for project pid
 * through ApiClient. It then refreshes the screen by passing every held state holder to
 * reloadProject.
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

internal class LaunchSetProactiveFreq(
    private val scope: CoroutineScope,
    private val pid: String,
    private val f: String,
    private val projectState: MutableState<Project?>,
    private val historyState: MutableState<List<HistoryMessage>>,
    private val materialsState: MutableState<List<ProjectMaterial>>,
    private val reportsState: MutableState<List<EvaluationReport>>,
    private val evalTypesState: MutableState<List<EvalType>>,
    private val uploadNoticeState: MutableState<String?>,
    private val errorMsg: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            // Any exception from the save is captured in r instead of being thrown. A failed call
            // therefore reloads nothing and shows why in errorMsg.
            val r = runCatching {
                ApiClient.setProactiveFreq(pid, f);
            }
            when {
                r.isSuccess -> {
                    // Reload the project only once the new frequency has been saved
                    reloadProject(scope, pid, projectState, historyState, materialsState, reportsState, evalTypesState, uploadNoticeState);
                }
                else -> errorMsg.value = r.exceptionOrNull()!!.friendlyMessage()
            }
        }
    }
}

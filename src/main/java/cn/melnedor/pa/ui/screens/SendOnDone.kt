/*
 * Turns the keyboard's IME action into a call to send, passing along every piece of screen state
 * it was built with. It holds the MutableState references rather than their values, so send reads
 * the draft, selection, history and quota messages as they stand at the key press. The
 * KeyboardActionScope is ignored, so the default IME action is not run.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.Mentionable
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.ProjectMaterial
import kotlinx.coroutines.CoroutineScope

internal class SendOnDone(
    private val selectedMentions: SnapshotStateList<String>,
    private val scope: CoroutineScope,
    private val draftState: MutableState<String>,
    private val sendingState: MutableState<Boolean>,
    private val mentionablesState: MutableState<List<Mentionable>>,
    private val historyState: MutableState<List<HistoryMessage>>,
    private val session: SessionViewModel,
    private val pid: String,
    private val selectedSceneState: MutableState<String?>,
    private val projectState: MutableState<Project?>,
    private val materialsState: MutableState<List<ProjectMaterial>>,
    private val reportsState: MutableState<List<EvaluationReport>>,
    private val evalTypesState: MutableState<List<EvalType>>,
    private val uploadNoticeState: MutableState<String?>,
    private val nav: NavHostController,
    private val quotaAppStatusState: MutableState<String?>,
    private val quotaApplyMsgState: MutableState<String?>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(actionScope: KeyboardActionScope) {
        // The arguments must match send's parameter order. Many of them share the MutableState
        // type, so swapping two would still compile.
        send(selectedMentions, scope, draftState, sendingState, mentionablesState, historyState, session, pid, selectedSceneState, projectState, materialsState, reportsState, evalTypesState, uploadNoticeState, nav, quotaAppStatusState, quotaApplyMsgState)
    }
}

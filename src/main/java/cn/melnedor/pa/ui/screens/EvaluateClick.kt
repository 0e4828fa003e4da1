/*
 * Click callback that decides whether an evaluation starts at once or first waits on a type
 * choice. It reads the current evalTypes and reports, then either raises showEvalTypePicker or
 * hands all the state it holds to runEvaluate in one call.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.ProjectMaterial

import kotlinx.coroutines.CoroutineScope

/**
 * With known evaluation types and earlier reports the user picks a kind first;
 * otherwise the evaluation runs directly.
 */
class EvaluateClick(
    private val evalTypes: MutableState<List<EvalType>>,
    private val reports: MutableState<List<EvaluationReport>>,
    private val showEvalTypePicker: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val pid: String,
    private val selectedScene: MutableState<String?>,
    private val session: SessionViewModel,
    private val project: MutableState<Project?>,
    private val history: MutableState<List<HistoryMessage>>,
    private val materials: MutableState<List<ProjectMaterial>>,
    private val uploadNotice: MutableState<String?>,
    private val nav: NavHostController,
    private val quotaAppStatus: MutableState<String?>,
    private val quotaApplyMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val types = evalTypes.value
        // Both lists must be non-empty for the picker. For example, 3 types and 0 reports, or 0
        // types and 2 reports, both go straight to runEvaluate.
        if (types.isNotEmpty() && reports.value.isNotEmpty()) {
            // This only raises the flag. On this path nothing here clears it or starts the
            // evaluation.
            showEvalTypePicker.value = true
        } else {
            // The arguments are positional. selectedScene, uploadNotice and quotaAppStatus share
            // the type MutableState<String?>, so swapping them would still compile.
            runEvaluate(
                scope, pid, selectedScene, session, project, history,
                materials, reports, evalTypes, uploadNotice, nav, quotaAppStatus, quotaApplyMsg,
            )
        }
    }
}

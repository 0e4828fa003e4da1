/*
 * Confirms deletion of the material marked as pending. It hands that material, the pending state,
 * the project, history, materials, reports, eval types and notice states, and the coroutine scope
 * to confirmDeleteMaterial. It pairs with SelectPendingDeleteMaterial, which marks a material, and
 * ClearPendingDeleteMaterial, which unmarks it.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.ProjectMaterial
import kotlinx.coroutines.CoroutineScope

internal class ConfirmDeleteMaterialAction(
    private val pendingDeleteMaterial: MutableState<ProjectMaterial?>,
    private val scope: CoroutineScope,
    private val pid: String,
    private val project: MutableState<Project?>,
    private val history: MutableState<List<HistoryMessage>>,
    private val materials: MutableState<List<ProjectMaterial>>,
    private val reports: MutableState<List<EvaluationReport>>,
    private val evalTypes: MutableState<List<EvalType>>,
    private val uploadNotice: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // If no material is pending, the !! throws NullPointerException, so this callback must
        // only run after a material has been selected.
        val mat = readPendingDeleteMaterial(pendingDeleteMaterial)!!
        confirmDeleteMaterial(
            scope,
            pid,
            project,
            history,
            materials,
            reports,
            evalTypes,
            uploadNotice,
            pendingDeleteMaterial,
            mat,
        )
    }
}

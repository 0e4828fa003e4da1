/*
 * A ready-made click handler that carries everything the evaluation-type picker needs. When it
 * runs, it passes all of that to pickEvalType together with the chosen type's id. The Ref boxes
 * and MutableState holders are shared with whoever built the action, so any write pickEvalType
 * makes through them is seen by every other holder. The class holds no state of its own beyond
 * these references, so each invoke works on the current contents of the shared holders.
 */
package cn.melnedor.pa.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.ProjectMaterial
import cn.melnedor.pa.network.TodoItem
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/** 评估类型选择流程：按所选类型继续。 */
internal class PickEvalTypeAction(
    private val t: EvalType,
    private val didPickUploadType: Ref.BooleanRef,
    private val uploadScene: Ref.ObjectRef<String?>,
    private val filePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val showEvalTypePicker: MutableState<Boolean>,
    private val pickThenUpload: MutableState<Boolean>,
    private val pickerMode: MutableState<PickerMode>,
    private val evalFinished: Ref.BooleanRef,
    private val scope: CoroutineScope,
    private val evalActive: MutableState<Boolean>,
    private val selectedScene: MutableState<String?>,
    private val pid: String,
    private val nav: NavHostController,
    private val session: SessionViewModel,
    private val errorMsg: MutableState<String?>,
    private val history: MutableState<List<HistoryMessage>>,
    private val historyTotal: MutableState<Int>,
    private val reports: MutableState<List<EvaluationReport>>,
    private val evalTypes: MutableState<List<EvalType>>,
    private val todos: MutableState<List<TodoItem>>,
    private val project: MutableState<Project?>,
    private val materials: MutableState<List<ProjectMaterial>>,
    private val uploadNotice: MutableState<String?>,
) : () -> Unit {
    /**
     * The arguments are positional, so they must stay in the same order as pickEvalType's
     * parameters. Only t.id is passed, not the whole EvalType.
     */
    override fun invoke() = pickEvalType(
            didPickUploadType, uploadScene, filePicker,
            showEvalTypePicker, pickThenUpload, pickerMode, evalFinished, scope,
            evalActive, selectedScene, pid, nav, session, errorMsg,
            history, historyTotal, reports, evalTypes, todos,
            project, materials, uploadNotice, t.id)
}

/*
 * Bundles twenty-two pieces of screen state into a no-argument callback that forwards them to
 * pickEvalType. didPickUploadType, uploadScene and evalFinished are plain Kotlin Ref boxes rather
 * than Compose state. Writes made through them are seen by every holder of the same Ref, but they
 * do not trigger recomposition. The remaining holders are MutableState objects, so updates to them
 * reach the UI.
 */
package cn.melnedor.pa.ui.screens

/**
 * All references are captured at construction, so a new instance is needed if any holder object is
 * replaced rather than mutated.
 */
internal class ProjectScreenPickEvalTypeAction(
    private val didPickUploadType: kotlin.jvm.internal.Ref.BooleanRef,
    private val uploadScene: kotlin.jvm.internal.Ref.ObjectRef<String?>,
    private val filePicker: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val showEvalTypePicker: androidx.compose.runtime.MutableState<Boolean>,
    private val pickThenUpload: androidx.compose.runtime.MutableState<Boolean>,
    private val pickerMode: androidx.compose.runtime.MutableState<PickerMode>,
    private val evalFinished: kotlin.jvm.internal.Ref.BooleanRef,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val evalActive: androidx.compose.runtime.MutableState<Boolean>,
    private val selectedScene: androidx.compose.runtime.MutableState<String?>,
    private val pid: String,
    private val nav: androidx.navigation.NavHostController,
    private val session: cn.melnedor.pa.auth.SessionViewModel,
    private val errorMsg: androidx.compose.runtime.MutableState<String?>,
    private val history: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.HistoryMessage>>,
    private val historyTotal: androidx.compose.runtime.MutableState<Int>,
    private val reports: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.EvaluationReport>>,
    private val evalTypes: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.EvalType>>,
    private val todos: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.TodoItem>>,
    private val project: androidx.compose.runtime.MutableState<cn.melnedor.pa.network.Project?>,
    private val materials: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.ProjectMaterial>>,
    private val uploadNotice: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Arguments follow constructor order and are followed by a literal null for pickEvalType's
        // last parameter on every call. A change to either parameter list must be mirrored here.
        pickEvalType(didPickUploadType, uploadScene, filePicker, showEvalTypePicker, pickThenUpload, pickerMode, evalFinished, scope, evalActive, selectedScene, pid, nav, session, errorMsg, history, historyTotal, reports, evalTypes, todos, project, materials, uploadNotice, null)
    }
}

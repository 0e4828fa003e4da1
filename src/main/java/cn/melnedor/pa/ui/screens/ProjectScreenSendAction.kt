/*
 * Packages the screen's shared state holders and the project id pid into a no-argument callback,
 * and each invoke forwards all of them to send. The holders are Compose MutableState and
 * SnapshotStateList objects, so any write made to them reaches every composable that reads the
 * same holder. The class keeps no state of its own beyond these references.
 */
package cn.melnedor.pa.ui.screens

internal class ProjectScreenSendAction(
    private val selectedMentions: androidx.compose.runtime.snapshots.SnapshotStateList<String>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val draft: androidx.compose.runtime.MutableState<String>,
    private val sending: androidx.compose.runtime.MutableState<Boolean>,
    private val mentionables: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.Mentionable>>,
    private val history: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.HistoryMessage>>,
    private val session: cn.melnedor.pa.auth.SessionViewModel,
    private val pid: String,
    private val selectedScene: androidx.compose.runtime.MutableState<String?>,
    private val project: androidx.compose.runtime.MutableState<cn.melnedor.pa.network.Project?>,
    private val materials: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.ProjectMaterial>>,
    private val reports: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.EvaluationReport>>,
    private val evalTypes: androidx.compose.runtime.MutableState<List<cn.melnedor.pa.network.EvalType>>,
    private val uploadNotice: androidx.compose.runtime.MutableState<String?>,
    private val nav: androidx.navigation.NavHostController,
    private val quotaAppStatus: androidx.compose.runtime.MutableState<String?>,
    private val quotaApplyMsg: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Arguments go in constructor order and send takes them by position, so adding, removing
        // or reordering a field means changing this call and send's parameter list together.
        send(selectedMentions, scope, draft, sending, mentionables, history, session, pid, selectedScene, project, materials, reports, evalTypes, uploadNotice, nav, quotaAppStatus, quotaApplyMsg)
    }
}

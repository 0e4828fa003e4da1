/*
 * Uploads one picked file according to the current picker mode and updates the screen's shared
 * state. In Material mode it uploads to the project materials, posts a done notice and reloads the
 * project. It then either stops because of the upload-only flag, evaluates with the scene picked
 * in the link panel, or evaluates when the server response asks for it. In MentorAttachment mode
 * the returned attachment is queued in pendingAtts without evaluating. Failures become an
 * upload.failed notice, and on every path uploading is cleared and the file deleted.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.MentorAttachment
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.ProjectMaterial
import cn.melnedor.pa.network.TodoItem
import cn.melnedor.pa.network.friendlyMessage
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/** 把单个文件上传到当前选择器模式对应的去处 */
internal suspend fun uploadPickedFile(
    pid: String,
    file: File,
    name: String,
    didPickUploadType: Ref.BooleanRef,
    uploadScene: Ref.ObjectRef<String?>,
    pendingAtts: SnapshotStateList<MentorAttachment>,
    pickerMode: MutableState<PickerMode>,
    uploadNotice: MutableState<String?>,
    scope: CoroutineScope,
    project: MutableState<Project?>,
    history: MutableState<List<HistoryMessage>>,
    materials: MutableState<List<ProjectMaterial>>,
    reports: MutableState<List<EvaluationReport>>,
    evalTypes: MutableState<List<EvalType>>,
    uploadNoEval: MutableState<Boolean>,
    evalFinished: Ref.BooleanRef,
    evalActive: MutableState<Boolean>,
    selectedScene: MutableState<String?>,
    nav: NavHostController,
    session: SessionViewModel,
    errorMsg: MutableState<String?>,
    historyTotal: MutableState<Int>,
    todos: MutableState<List<TodoItem>>,
    uploading: MutableState<Boolean>,
) {
    try {
        // Any other mode uploads nothing but still runs the finally block.
        when (pickerMode.value) {
            PickerMode.Material -> {
                val pm = ApiClient.uploadMaterial(pid, file)
                uploadNotice.value = Lf("upload.done", name)
                // The reload runs before the upload-only check, so the material list refreshes
                // even when evaluation is skipped.
                reloadProject(
                    scope, pid, project, history, materials, reports,
                    evalTypes, uploadNotice,
                )
                // 仅上传资料：只刷新资料库，不触发评估
                if (uploadNoEval.value) {
                    // This is a one-shot flag: it is cleared here so the next upload evaluates
                    // normally, and the return still runs finally.
                    uploadNoEval.value = false
                    return
                }
                // A scene picked in the panel takes precedence over the server's autoEvaluate
                // hint.
                if (didPickUploadType.element) {
                    // 关联面板主动选过上传类型 → 按所选场景评估
                    didPickUploadType.element = false
                    runAutoEvaluate(
                        evalFinished, scope, evalActive, selectedScene, pid, nav,
                        session, errorMsg, history, historyTotal, reports, evalTypes,
                        todos, project, materials, uploadNotice, uploadScene.element,
                    )
                    // The scene is cleared after use so a later upload does not reuse it.
                    uploadScene.element = null
                } else if (pm.autoEvaluate) {
                    // 服务端要求自动评估 → 直接评估
                    runAutoEvaluate(
                        evalFinished, scope, evalActive, selectedScene, pid, nav,
                        session, errorMsg, history, historyTotal, reports, evalTypes,
                        todos, project, materials, uploadNotice,
                    )
                }
            }
            PickerMode.MentorAttachment -> {
                // 导师附件：仅上传、不评估，先暂存到待发送列表
                val att = ApiClient.uploadMentorAttachment(pid, file)
                // The attachment is queued only on success, so a failed upload adds nothing.
                pendingAtts.add(att)
                uploadNotice.value = Lf("upload.done", name)
            }
            else -> {}
        }
    } catch (e: Exception) {
        // Exceptions from the reload or evaluation also land here and overwrite the done notice.
        uploadNotice.value = Lf("upload.failed", e.friendlyMessage())
    } finally {
        uploading.value = false
        // The file is deleted on every path, so callers must not use it afterwards.
        file.delete()
    }
}

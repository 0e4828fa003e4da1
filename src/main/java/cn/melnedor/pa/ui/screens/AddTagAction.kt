/*
 * Builds the click handler for adding a tag. It appends the trimmed input to the tags captured at
 * construction and clears the input. It then submits the whole list in the background, refreshing
 * the project on success or setting errorMsg on failure.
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

/** 添加标签：追加后整列全量提交，成功刷新项目。 */
internal class AddTagAction(val curTags: List<String>, val scope: CoroutineScope, val newTagText: MutableState<String>, val pid: String, val project: MutableState<Project?>, val history: MutableState<List<HistoryMessage>>, val materials: MutableState<List<ProjectMaterial>>, val reports: MutableState<List<EvaluationReport>>, val evalTypes: MutableState<List<EvalType>>, val uploadNotice: MutableState<String?>, val errorMsg: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        // Blank or whitespace-only input returns early and leaves the text field untouched.
        val s = newTagText.value.trim()
        if (s.isNotEmpty()) {
            val list = curTags.toMutableList()
            // A duplicate, or a new tag when eight already exist, is dropped silently, yet the
            // unchanged list is still submitted.
            if (s !in list && list.size < 8) list += s
            newTagText.value = ""
            scope.launch {
                runCatching { ApiClient.setProjectTags(pid, list) }
                    .onSuccess { reloadProject(scope, pid, project, history, materials, reports, evalTypes, uploadNotice) }
                    .onFailure { errorMsg.value = it.friendlyMessage() }
            }
        }
    }
}

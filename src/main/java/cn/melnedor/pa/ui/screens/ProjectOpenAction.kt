/*
 * Builds a project card's click handler that either loads restricted info in a coroutine or opens
 * the project directly.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.EagleRestricted
import cn.melnedor.pa.network.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 卡片点击的打开动作：ownerIsTest 明确为 false 时先拉取受限信息，其余情况直接打开
internal fun projectOpenAction(
    project: Project,
    scope: CoroutineScope,
    onOpen: (Project) -> Unit,
    restrictedInfo: MutableState<EagleRestricted?>,
): () -> Unit = {
    if (project.ownerIsTest == false) {
        // On this branch onOpen is not called; only the restricted info state changes.
        scope.launch { loadRestrictedInfo(project, restrictedInfo) }
    } else {
        onOpen(project)
    }
}

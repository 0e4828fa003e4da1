/*
 * Fetches one project's restricted info and stores it in the given Compose state; on failure the
 * state keeps its previous value.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EagleRestricted
import cn.melnedor.pa.network.Project

// 拉取某项目的受限信息写入 state；失败时忽略
internal suspend fun loadRestrictedInfo(
    project: Project,
    restrictedInfo: MutableState<EagleRestricted?>,
) {
    runCatching { ApiClient.eagleRestrictedInfo(project.id) }
        .onSuccess { restrictedInfo.value = it }
}

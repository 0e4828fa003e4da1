/*
 * Fetches one user's metrics by email and writes the result, or the failure's message, into
 * Compose state the screen reads.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.AdminUserInfo
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.UserMetricsResponse

internal suspend fun loadUserMetrics(
    info: AdminUserInfo,
    metricsInfo: MutableState<UserMetricsResponse?>,
    metricsErr: MutableState<String?>,
) {
    // Each call writes only one of the two states, and the other keeps its earlier value.
    runCatching { ApiClient.userMetrics(info.email) }
        .onSuccess { metricsInfo.value = it }
        .onFailure { metricsErr.value = it.message }
}

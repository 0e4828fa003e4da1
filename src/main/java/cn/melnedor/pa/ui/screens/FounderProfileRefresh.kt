/*
 * Fetches the refreshed founder profile text and timestamp into UI state, or shows a friendly
 * error.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.friendlyMessage

internal suspend fun FounderProfileRefresh(
    text: MutableState<String?>,
    ts: MutableState<String?>,
    err: MutableState<String?>,
    refreshing: MutableState<Boolean>,
) {
    runCatching { ApiClient.refreshFounderProfile() }
        .onSuccess {
            text.value = it.text
            // A null timestamp keeps the previous value.
            ts.value = it.ts ?: ts.value
        }
        .onFailure { err.value = friendlyMessage(it) }
    // Cleared on both paths.
    refreshing.value = false
}

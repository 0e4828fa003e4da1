/*
 * Fetches the feedback tickets into caller-owned state, either directly or through a no-argument
 * lambda suited to UI callbacks. The loading flag brackets each request, and listError holds the
 * text of the last failure.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.friendlyMessage
import cn.melnedor.pa.network.FeedbackTicket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Action that reloads the feedback ticket list.
internal fun feedbackReloadAction(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    listError: MutableState<String>,
    tickets: MutableState<List<FeedbackTicket>>,
): () -> Unit = {
    loadFeedback(scope, loading, listError, tickets)
}

internal fun loadFeedback(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    listError: MutableState<String>,
    tickets: MutableState<List<FeedbackTicket>>,
) {
    scope.launch {
        loading.value = true
        // The old error is cleared up front, so a successful retry leaves no stale message.
        listError.value = ""
        runCatching { ApiClient.myFeedback() }
            .onSuccess { tickets.value = it }
            .onFailure { listError.value = friendlyMessage(it) }
        loading.value = false
    }
}

/*
 * Builds the send action for the remind dialog, which posts the selected ids and the message.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The busy flag is set before the coroutine starts.
 */
internal fun AdminViewRemindSend(
    scope: CoroutineScope,
    remindBusy: MutableState<Boolean>,
    remindSelected: MutableState<Set<String>>,
    remindMessage: MutableState<String>,
    showRemind: MutableState<Boolean>,
    context: Context,
): () -> Unit = {
    remindBusy.value = true
    scope.launch {
        // runCatching catches a failed request, so execution always reaches the busy reset below.
        runCatching {
            // An empty message is sent as it is; the server then uses its default text.
            ApiClient.adminRemind(pids = remindSelected.value.toList(), message = remindMessage.value)
        }.onSuccess { showRemind.value = false }
            .onFailure { Toast.makeText(context, friendlyMessage(it), Toast.LENGTH_SHORT).show() }
        // This runs after both success and failure, so the busy state never stays on.
        remindBusy.value = false
    }
}

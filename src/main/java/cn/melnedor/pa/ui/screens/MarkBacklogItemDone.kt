/*
 * Coroutine body that calls ApiClient.adminFeedbackDone for one backlog item's id, reports the
 * result in the toast state, and then sets busyId back to null while it still holds that id.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.FeedbackBacklogItem
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope

internal class MarkBacklogItemDone(
    private val item: FeedbackBacklogItem,
    private val toast: MutableState<String?>,
    private val scope: CoroutineScope,
    private val backlog: MutableState<List<FeedbackBacklogItem>>,
    private val busyId: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // runCatching turns a failed request into a result instead of an exception, so the toast
        // and busyId updates below still run after a failure.
        val r = runCatching { ApiClient.adminFeedbackDone(item.id) }
        if (r.isSuccess) {
            toast.value = L("feedback.aiDone")
            // On success, toast already holds the done message when loadBacklog receives the same
            // toast state.
            loadBacklog(scope, backlog, toast)
        }
        // Only a failed result has an exception, so this replaces the toast with friendlyMessage's
        // text just in that case.
        r.exceptionOrNull()?.let { toast.value = friendlyMessage(it) }
        if (busyId.value == item.id) busyId.value = null
    }
}

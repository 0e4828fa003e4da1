/*
 * Supplies the lazy-list content for the admin quota screen, with one QuotaAppRow per quota
 * application in items. A click on approve or reject launches a coroutine on scope. That coroutine
 * marks the row busy, sends the review with the shared note text, and on success shows a toast,
 * reloads the list and the session's pending count. On failure it shows the error instead.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.QuotaApplication
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminQuotaItemsBlock(
    private val items: MutableState<List<QuotaApplication>>,
    private val busyId: MutableState<String>,
    private val scope: CoroutineScope,
    private val note: MutableState<String>,
    private val session: SessionViewModel,
    private val toast: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val status: MutableState<String>
) : Function1<LazyListScope, Unit> {
  override operator fun invoke(lazyListScope: LazyListScope) {
    lazyListScope.items(items.value) { item ->
      QuotaAppRow(application = item, note = note.value, busy = busyId.value == item.id) { action ->
        scope.launch {
          // Set before the request, so this row renders busy while the review is in flight.
          busyId.value = item.id.orEmpty()
          runCatching { ApiClient.reviewQuotaApplication(item.id.orEmpty(), action, note.value) }
              .onSuccess {
                // The toast follows the action taken, not the server reply.
                toast.value = if (action == "approve") L("adminquota.approvedToast") else L("adminquota.rejectedToast")
                // Reloads using the status filter in effect when the review succeeds.
                loadAdminQuotaApplications(loading, errorMsg, items, status.value)
                session.refreshQuotaPending()
              }
              .onFailure { toast.value = friendlyMessage(it) }
          // Runs after both outcomes because runCatching absorbs the exception, and an empty id
          // means no row is busy.
          busyId.value = ""
        }
      }
    }
  }
}

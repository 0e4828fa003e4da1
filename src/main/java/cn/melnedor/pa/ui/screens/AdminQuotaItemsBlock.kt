/*
 * Supplies the lazy-list content for the admin quota screen, with one QuotaAppRow per quota
 * application in items. A click on approve or reject launches a coroutine on scope. That coroutine
 * marks the row busy, sends the review with the shared note text, and on success shows a toast and
 * reloads the list. On failure it shows the error instead.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.QuotaApplication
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
  override operator fun invoke(p1: LazyListScope) {
    p1.items(items.value) { item ->
      QuotaAppRow(application = item, note = note.value, busy = busyId.value == item.id) { approve ->
        scope.launch {
          // Set before the request, so this row renders busy while the review is in flight.
          busyId.value = item.id
          runCatching { AdminApi(session.client).review(item.id, approve, note.value) }
              .onSuccess {
                // The toast amount comes from the item's kind and the current note text, not from
                // the server reply.
                toast.value = if (approve) "已批准 +${formatGigabytes(approvedQuotaDelta(item.kindValue, note.value))}" else
                    "已拒绝"
                // Reloads using the status filter in effect when the review succeeds.
                loadAdminQuotaApplications(session.client, loading, errorMsg, items, status.value)
              }
              .onFailure { toast.value = "${it::class.simpleName}: ${it.message ?: "操作失败"}" }
          // Runs after both outcomes because runCatching absorbs the exception, and an empty id
          // means no row is busy.
          busyId.value = ""
        }
      }
    }
  }
}

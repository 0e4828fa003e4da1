/*
 * Click handler that calls loadTickets with its stored scope and its loading, error and tickets
 * state, making the same call as ReloadTicketsAction.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.FeedbackTicket
import kotlinx.coroutines.CoroutineScope

internal class ReloadTicketsFromTabAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val tickets: MutableState<List<FeedbackTicket>>,
) : () -> Unit {

    override fun invoke() {
        loadTickets(scope, loading, errorMsg, tickets)
    }
}

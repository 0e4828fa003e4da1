/*
 * Click handler that calls loadTickets with the scope and the loading, error and tickets state it
 * was built with, so updates land in the screen's shared state.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.FeedbackTicket
import kotlinx.coroutines.CoroutineScope

internal class ReloadTicketsAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val tickets: MutableState<List<FeedbackTicket>>,
) : () -> Unit {

    override fun invoke() {
        loadTickets(scope, loading, errorMsg, tickets)
    }
}

/*
 * Click handler that forwards to runTriage with the triage busy flag, the toast and the loading,
 * error and tickets state, so one object carries all six arguments into a button's onClick.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.FeedbackTicket
import kotlinx.coroutines.CoroutineScope

internal class RunTriageAction(
    private val scope: CoroutineScope,
    private val triageBusy: MutableState<Boolean>,
    private val toast: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val tickets: MutableState<List<FeedbackTicket>>,
) : () -> Unit {

    override fun invoke() {
        runTriage(scope, triageBusy, toast, loading, errorMsg, tickets)
    }
}

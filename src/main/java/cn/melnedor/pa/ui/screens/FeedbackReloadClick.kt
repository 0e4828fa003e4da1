/*
 * Reruns the feedback list load on click, handing feedbackScreenLoad the same scope and state
 * holders it was built with.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.FeedbackTicket
import kotlinx.coroutines.CoroutineScope

internal class FeedbackReloadClick(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val listError: MutableState<String?>,
    private val tickets: MutableState<List<FeedbackTicket>>
) : () -> Unit {
    override fun invoke() {
        feedbackScreenLoad(scope, loading, listError, tickets)
    }
}

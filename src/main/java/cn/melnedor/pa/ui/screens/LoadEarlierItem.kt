/*
 * Renders a full-width button that loads older history messages for pid, using the shared loading
 * flag to block repeat taps while a load runs.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import cn.melnedor.pa.network.HistoryMessage
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.LoadEarlierItem(
    scope: CoroutineScope,
    loadingEarlierState: MutableState<Boolean>,
    historyTotalState: MutableState<Int>,
    historyState: MutableState<List<HistoryMessage>>,
    pid: String
) {
    // The click handler is built by LoadEarlierAction from these same state holders, and the
    // button is disabled whenever loadingEarlierState is true.
    TextButton(
        onClick = LoadEarlierAction(scope, loadingEarlierState, historyTotalState, historyState, pid),
        modifier = Modifier.fillMaxWidth(),
        enabled = !loadingEarlierState.value
    ) {
        with(LoadEarlierLabel(loadingEarlierState)) { Content() }
    }
}

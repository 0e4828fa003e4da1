/*
 * Selects the "backlog" tab through setTab, then calls loadBacklog with the shared scope, backlog
 * list and toast state. Both steps run on every click, even when the backlog tab is already
 * selected.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.FeedbackBacklogItem
import kotlinx.coroutines.CoroutineScope

internal class SwitchToBacklogAction(
    private val tab: MutableState<String>,
    private val scope: CoroutineScope,
    private val backlog: MutableState<List<FeedbackBacklogItem>>,
    private val toast: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        setTab(tab, "backlog")
        loadBacklog(scope, backlog, toast)
    }
}

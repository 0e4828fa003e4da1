/*
 * When the focused field gains focus, scrolls the message list with animation to the newest
 * history entry. The scroll suspends, so it runs in the supplied scope.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import cn.melnedor.pa.network.HistoryMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToLatestOnFocus(
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val historyState: MutableState<List<HistoryMessage>>,
) : (FocusState) -> Unit {
    override fun invoke(fs: FocusState) {
        // For an empty history, lastIndex is -1 and is raised to 0, so the target is never
        // negative.
        if (fs.isFocused) scope.launch { listState.animateScrollToItem((historyState.value.lastIndex).coerceAtLeast(0)) }
    }
}

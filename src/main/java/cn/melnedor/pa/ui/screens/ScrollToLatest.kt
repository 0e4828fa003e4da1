/*
 * Animates the list to its last item, launching on the given scope because animateScrollToItem
 * suspends; with zero items the index is coerced up to 0.
 */
package cn.melnedor.pa.ui.screens

import kotlinx.coroutines.launch

internal class ScrollToLatest(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
) : () -> Unit {
    override fun invoke() {
                        scope.launch {
                            listState.animateScrollToItem(
                                (listState.layoutInfo.totalItemsCount - 1).coerceAtLeast(0)
                            )
                        }
    }
}

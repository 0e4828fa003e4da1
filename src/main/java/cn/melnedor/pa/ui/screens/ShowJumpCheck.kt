/*
 * Returns true while the last list item is not visible; with no visible rows the last index counts
 * as 0, and an empty list returns false.
 */
package cn.melnedor.pa.ui.screens

internal class ShowJumpCheck(
    private val listState: androidx.compose.foundation.lazy.LazyListState,
) : () -> Boolean {
    override fun invoke(): Boolean {
                val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                return last < listState.layoutInfo.totalItemsCount - 1
    }
}

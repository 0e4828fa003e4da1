/*
 * Searches history for the trimmed text in searchQuery, storing the hits in searchHits and
 * marking progress in searching.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.HistorySearchHit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SearchClick(
    private val scope: CoroutineScope,
    private val searchQuery: MutableState<String>,
    private val searching: MutableState<Boolean>,
    private val showHits: MutableState<Boolean>,
    private val pid: String,
    private val searchHits: MutableState<List<HistorySearchHit>>,
) : () -> Unit {
    override fun invoke() {
        val q = searchQuery.value.trim()
        // Whitespace-only text starts no search and changes no state; "  cat " is searched as
        // "cat".
        if (q.isNotEmpty()) {
            // Set before launching, so searching is already true when invoke returns.
            searching.value = true
            scope.launch {
                showHits.value = true
                // A failed search shows no hits.
                searchHits.value = runCatching { ApiClient.searchHistory(pid, q) }.getOrElse { emptyList() }
                searching.value = false
            }
        }
    }
}

/*
 * Searches history for the trimmed text in sq, storing the hits in sh and marking progress in sr.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.HistorySearchHit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SearchClick(
    private val scope: CoroutineScope,
    private val sq: MutableState<String>,
    private val sr: MutableState<Boolean>,
    private val souSuo: MutableState<Boolean>,
    private val selectedPetId: String,
    private val sh: MutableState<List<HistorySearchHit>>,
) : () -> Unit {
    override fun invoke() {
        val q = sq.value.trim()
        // Whitespace-only text starts no search and changes no state; "  cat " is searched as
        // "cat".
        if (q.isNotEmpty()) {
            // Set before launching, so sr is already true when invoke returns.
            sr.value = true
            scope.launch {
                souSuo.value = true
                // A failed search shows no hits.
                sh.value = runCatching { ApiClient.searchHistory(selectedPetId, q) }.getOrElse { emptyList() }
                sr.value = false
            }
        }
    }
}

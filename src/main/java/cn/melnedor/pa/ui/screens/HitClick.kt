/*
 * Turns a clicked search hit into the selected history message and clears showHits.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.HistorySearchHit

internal class HitClick(
    private val h: HistorySearchHit,
    private val showHits: MutableState<Boolean>,
    private val selected: MutableState<HistoryMessage?>,
) : () -> Unit {
    override fun invoke() {
        showHits.value = false
        // The id is "hit-" plus h.i, so a hit whose i is 7 becomes "hit-7"; the other fields are
        // copied across unchanged.
        selected.value = HistoryMessage("hit-${h.i}", h.role, h.content, h.type, h.ts, h.from)
    }
}

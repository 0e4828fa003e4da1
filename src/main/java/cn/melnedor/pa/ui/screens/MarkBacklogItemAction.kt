/*
 * Click handler for one backlog item. It first records the item's id in busyId, then launches
 * MarkBacklogItemDone in the stored scope. That coroutine sets busyId back to null after the
 * request finishes.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.FeedbackBacklogItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MarkBacklogItemAction(
    private val item: FeedbackBacklogItem,
    private val scope: CoroutineScope,
    private val busyId: MutableState<String?>,
    private val toast: MutableState<String?>,
    private val backlog: MutableState<List<FeedbackBacklogItem>>,
) : () -> Unit {

    override fun invoke() {
        setBusyId(busyId, item.id)
        scope.launch { MarkBacklogItemDone(item, toast, scope, backlog, busyId)(this) }
    }
}

/*
 * Handles a click on a board header. It flips which board is expanded, and only when opening does
 * it ask loadBoardItems to fetch that board's applicants. isOpen is fixed when the object is
 * built, so each click acts on the state that was on screen.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import cn.melnedor.pa.network.ApplicationItem
import cn.melnedor.pa.network.PendingItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Toggles a board section and loads its applicants when it opens.
 */
internal class ExpandBoardAction(
    private val isOpen: Boolean,
    private val item: PendingItem,
    private val expanded: MutableState<String?>,
    private val loaded: Ref.ObjectRef<SnapshotStateList<String>>,
    private val scope: CoroutineScope,
    private val itemsByBoard: Ref.ObjectRef<MutableState<Map<String, List<ApplicationItem>>>>,
    private val toast: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Only one board is open at a time: opening board B while A is open replaces A's id, and
        // closing sets null.
        expanded.value = if (isOpen) null else item.board
        // Closing never starts a load.
        if (!isOpen) {
            loadBoardItems(loaded, scope, itemsByBoard, toast, item)
        }
    }
}

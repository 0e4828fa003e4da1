/*
 * Builds the admin pending-review list as a lambda applied to a LazyListScope, emitting one
 * SectionCard row per pending board. Each row checks whether its board name matches the single
 * expanded name and looks up that board's applications in the shared map. It then hands those
 * values, together with the caller-owned mutable states, the coroutine scope and the session, to
 * boardSectionContent to build the card body.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.ApplicationItem
import cn.melnedor.pa.network.PendingItem
import cn.melnedor.pa.ui.components.SectionCard

import kotlinx.coroutines.CoroutineScope

import kotlin.jvm.internal.Ref

/**
 * AdminPendingScreen 的 LazyColumn 内容：每个待审板块一个 SectionCard，以板块为 key。
 */
internal class AdminPendingScreenLazyContent(
    private val boards: MutableState<List<PendingItem>>,
    private val itemsByBoard: Ref.ObjectRef<MutableState<Map<String, List<ApplicationItem>>>>,
    private val expanded: MutableState<String?>,
    private val loaded: Ref.ObjectRef<SnapshotStateList<String>>,
    private val scope: CoroutineScope,
    private val toast: MutableState<String?>,
    private val busyEmail: MutableState<String?>,
    private val session: SessionViewModel,
) : (LazyListScope) -> Unit {

    /**
     * Reads boards.value once, so the count, key lambda and row lambdas all index the same list
     * snapshot.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        val pending = boards.value
        // Board names serve as row keys and must be unique within the list, because Compose lazy
        // lists reject duplicate keys.
        lazyListScope.items(
            count = pending.size,
            key = { index -> pending[index].board },
            itemContent = { index ->
                val board = pending[index]
                val isExpanded = expanded.value == board.board
                val items = itemsByBoard.element.value[board.board].orEmpty()
                SectionCard(
                    content = boardSectionContent(
                        isExpanded = isExpanded,
                        board = board,
                        items = items,
                        expanded = expanded,
                        loaded = loaded,
                        itemsByBoard = itemsByBoard,
                        scope = scope,
                        toast = toast,
                        busyEmail = busyEmail,
                        session = session,
                    ),
                )
            },
        )
    }
}

package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.PendingItem

/**
 * LazyColumn key for a board section: the board id.
 */
internal object BoardKeySelector : (PendingItem) -> String {
    /**
     * Board ids must be unique in the list, since LazyColumn rejects duplicate keys.
     */
    override fun invoke(it: PendingItem) = it.board
}

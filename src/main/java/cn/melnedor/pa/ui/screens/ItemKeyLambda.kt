/*
 * Turns an (index, message) key function into an index-only one by reading items[index].
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.HistoryMessage

private class ItemKeyLambda(
    private val key: (Int, HistoryMessage) -> Any,
    private val items: List<HistoryMessage>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}

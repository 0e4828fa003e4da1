/*
 * Maps an index to a content type that is always null, while still reading items at that index.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.HistoryMessage

private class ItemContentTypeLambda(
    private val items: List<HistoryMessage>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type is set; the item is only looked up.
        items[index]
        return null
    }
}

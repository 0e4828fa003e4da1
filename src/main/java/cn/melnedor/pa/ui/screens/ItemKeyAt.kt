/*
 * Turns a per-item key function into the index-based key lambda by looking up items[i].
 */
package cn.melnedor.pa.ui.screens

/**
 * LazyColumn `key` lambda for the indexed `items` form; computes the key of
 * the item at the given index in [items] with [key].
 */
class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(i: Int) = key(items[i])
}

/*
 * Turns a per-item key function into the index-based key lambda by looking up items[i].
 * Turns a per-notification key selector into a lookup by index over a fixed list; an index outside
 * the list throws.
 */
package cn.melnedor.pa.ui.screens

/**
 * LazyColumn `key` lambda for the indexed `items` form; computes the key of
 * the item at the given index in [items] with [key].
 * Maps a list index to the key of the item at that index, and an index outside the list throws.
 * The key type K follows [key], so a non-null selector gives the `(Int) -> Any` the list needs.
 */
class ItemKeyAt<T, K>(
    private val key: (T) -> K,
    private val items: List<T>,
) : (Int) -> K {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(i: Int) = key(items[i])
}

// 把按项取 key 的函数转换为按下标取 key
internal fun <T> itemKeyAt(
    key: (T) -> Any?,
    items: List<T>,
): (Int) -> Any? = { i -> key(items[i]) }

package cn.melnedor.pa.ui.screens

/**
 * Maps a list index to the key of the item at that index, and an index outside the list throws.
 */
class ItemKeyAt(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = key(items[index])
}

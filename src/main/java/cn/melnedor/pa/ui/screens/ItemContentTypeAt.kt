/*
 * Looks up a content type by index by applying the selector to the notification at that position
 * in the captured list.
 * Index-based wrapper around a per-item content-type function; it reads items[i] on each call, so
 * the index must exist in that list.
 */
package cn.melnedor.pa.ui.screens

// 同 itemKeyAt：把按项取 contentType 的函数转换为按下标取 contentType
internal fun <T> itemContentTypeAt(
    itemType: (T) -> Any?,
    items: List<T>,
): (Int) -> Any? = { i -> itemType(items[i]) }

class ItemContentTypeAt<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override operator fun invoke(i: Int) = contentType(items[i])
}

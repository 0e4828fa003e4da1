package cn.melnedor.pa.ui.screens

// 同 itemKeyAt：把按项取 contentType 的函数转换为按下标取 contentType
internal fun <T> itemContentTypeAt(
    itemType: (T) -> Any?,
    items: List<T>,
): (Int) -> Any? = { i -> itemType(items[i]) }

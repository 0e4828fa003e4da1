package cn.melnedor.pa.ui.screens

// 把按项取 key 的函数转换为按下标取 key
internal fun <T> itemKeyAt(
    key: (T) -> Any?,
    items: List<T>,
): (Int) -> Any? = { i -> key(items[i]) }

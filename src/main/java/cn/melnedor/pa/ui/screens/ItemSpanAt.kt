package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// 同 itemKeyAt：把按项取跨度的函数转换为按下标取跨度
internal fun <T> itemSpanAt(
    itemSpan: (LazyGridItemSpanScope, T) -> GridItemSpan,
    items: List<T>,
): (LazyGridItemSpanScope, Int) -> GridItemSpan = { scope, i -> itemSpan(scope, items[i]) }

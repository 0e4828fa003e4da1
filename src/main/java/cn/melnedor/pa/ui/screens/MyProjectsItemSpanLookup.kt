/*
 * Resolves a grid item's span by index: it looks up items[index] and passes it to span, with the
 * grid's span scope as receiver.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class MyProjectsItemSpanLookup(
	private val span: LazyGridItemSpanScope.(Any?) -> GridItemSpan,
	private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
	/**
	 * The scope becomes span's receiver, so span can read scope values such as maxLineSpan when
	 * sizing the item.
	 */
	override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}

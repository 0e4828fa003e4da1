/*
 * Supplies a span function that gives each grid item the full line width; for example, a
 * three-column grid yields span 3.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** LazyVerticalGrid 中占满整行的 item span */
object MyProjectsItemSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(spanScope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(spanScope.maxLineSpan)
}

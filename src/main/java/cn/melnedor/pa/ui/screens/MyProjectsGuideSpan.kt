/*
 * Gives the same full-width span as MyProjectsItemSpan, visible only within this module;
 * maxLineSpan equals the current column count.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object MyProjectsGuideSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(spanScope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(spanScope.maxLineSpan)
}

/*
 * A grid span function that returns maxLineSpan, so the item covers every column whatever the
 * column count; as an object it is one shared stateless instance.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Makes the item take up the whole grid row
object MyProjectsFullRowSpan : (LazyGridItemSpanScope) -> GridItemSpan {
  override fun invoke(
    spanScope: LazyGridItemSpanScope
  ): GridItemSpan {
    return GridItemSpan(
      currentLineSpan = spanScope.maxLineSpan
    )
  }
}

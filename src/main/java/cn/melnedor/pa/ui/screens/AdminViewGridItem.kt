/*
 * Emits one clickable grid card per project, handing each click the shared coroutine scope, the
 * open callback and the restricted-info state.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.EagleRestricted
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.ui.components.RowCard
import kotlinx.coroutines.CoroutineScope

/**
 * Extension on the grid scope, so it must be called inside a lazy grid's content block.
 */
private fun LazyGridScope.AdminViewGridItem(
    items: List<Project>,
    scope: CoroutineScope,
    onOpen: (Project) -> Unit,
    restrictedInfo: MutableState<EagleRestricted?>,
) {
    // The card's content and click handling both take the same project p.
    items(items) { p ->
        RowCard(
            onClick = {
                AdminViewCardOpen(p, scope, onOpen, restrictedInfo)
            },
            content = {
                AdminViewCardContent(p)
            },
        )
    }
}

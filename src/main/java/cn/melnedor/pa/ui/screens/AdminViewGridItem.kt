/*
 * Emits one clickable grid card per project, handing each click the shared coroutine scope, the
 * open callback and the restricted-info state. Each card's manage button puts its project into
 * manageTarget, which opens the manage dialog.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.EagleRestricted
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.ui.components.RowCard
import kotlinx.coroutines.CoroutineScope

/**
 * Extension on the grid scope, so it must be called inside a lazy grid's content block.
 */
internal fun LazyGridScope.AdminViewGridItem(
    items: List<Project>,
    scope: CoroutineScope,
    onOpen: (Project) -> Unit,
    restrictedInfo: MutableState<EagleRestricted?>,
    manageTarget: MutableState<Project?>,
) {
    // The card's content and click handling both take the same project p.
    items(items) { p ->
        RowCard(
            onClick = {
                projectOpenAction(p, scope, onOpen, restrictedInfo)()
            },
            content = {
                ProjectRowContent(p)
                TextButton(onClick = { manageTarget.value = p }) { Text(L("common.manage")) }
            },
        )
    }
}

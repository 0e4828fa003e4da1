/*
 * Builds a handler that shows the project trash and reloads it.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ProjTrashItem
import kotlinx.coroutines.CoroutineScope

/**
 * The trash is shown first, then reloadProjTrash is given the item list and error states to fill
 * for that view.
 */
internal fun HomeScreenShowProjTrash(
    showProjTrash: MutableState<Boolean>,
    scope: CoroutineScope,
    projTrashItems: MutableState<List<ProjTrashItem>>,
    projTrashErr: MutableState<String>,
): () -> Unit =
    {
        showProjTrash.value = true
        reloadProjTrash(scope, projTrashItems, projTrashErr)
    }

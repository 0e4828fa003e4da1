/*
 * Bundles the coroutine scope and the three state holders into a () -> Unit callback that hands
 * them to loadPending each time it runs.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.PendingItem
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the pending applications.
 */
internal class AdminPendingLoadAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val boards: MutableState<List<PendingItem>>,
) : () -> Unit {
    override fun invoke() {
        loadPending(scope, loading, errorMsg, boards)
    }
}

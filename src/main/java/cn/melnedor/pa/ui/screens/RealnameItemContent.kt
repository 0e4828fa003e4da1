/*
 * Renders the list entry at a given index inside a RowCard whose click does nothing (NoOpAction),
 * and hands that item to RealnameRowContent with the shared coroutine scope
 * and state holders. The same MutableState objects are passed through unchanged, so any busy id,
 * loading flag, error message or list update written by the row content is seen by the screen that
 * owns them.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.RealnameApplication
import cn.melnedor.pa.ui.components.RowCard
import kotlinx.coroutines.CoroutineScope

// 实名认证列表中的单项：用 RowCard 展示一条申请。
internal class RealnameItemContent(
    private val items: List<RealnameApplication>,
    private val coroutineScope: CoroutineScope,
    private val busyId: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val itemsState: MutableState<List<RealnameApplication>>,
) {
    @Composable
    @Suppress("unused")
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an out-of-range index makes the list lookup throw.
        val item = items[index]
        RowCard(
            onClick = NoOpAction,
        ) {
            RealnameRowContent(
                application = item,
                scope = coroutineScope,
                busyId = busyId,
                loading = loading,
                errorMsg = errorMsg,
                items = itemsState,
            )
        }
    }
}

/*
 * Draws a refresh icon button for a row, such as an app bar's action slot. A click runs
 * FeedbackReloadClick, which reloads the ticket list through the shared loading, error and tickets
 * state.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.FeedbackTicket
import kotlinx.coroutines.CoroutineScope

internal class FeedbackRefreshButton(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val listError: MutableState<String?>,
    private val tickets: MutableState<List<FeedbackTicket>>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // A new click handler is built on each recomposition around the same state holders.
        IconButton(onClick = FeedbackReloadClick(scope, loading, listError, tickets)) {
            Icon(Icons.Filled.Refresh, contentDescription = null)
        }
    }
}

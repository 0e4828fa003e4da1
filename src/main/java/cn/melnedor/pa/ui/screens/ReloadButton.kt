/*
 * Refresh icon button for a top-bar actions row; each click runs a ReloadTicketsAction, which
 * calls loadTickets with the shared loading, error and tickets state.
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

internal class ReloadButton(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val tickets: MutableState<List<FeedbackTicket>>,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(rowScope: RowScope) {
        // A new action is built on each composition, but it holds only references to the same
        // MutableState objects, so every click writes to the state the screen reads.
        IconButton(onClick = ReloadTicketsAction(scope, loading, errorMsg, tickets)) {
            Icon(Icons.Filled.Refresh, contentDescription = "Refresh")
        }
    }
}

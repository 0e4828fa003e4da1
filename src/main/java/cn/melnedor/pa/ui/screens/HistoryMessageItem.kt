/*
 * Draws the history message at index, with a time divider above it when needsTimeDivider allows,
 * inside a bubble given the current user and project.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.User

@Composable
internal fun LazyItemScope.HistoryMessageItem(
    items: List<HistoryMessage>,
    historyState: MutableState<List<HistoryMessage>>,
    userState: State<User?>,
    projectState: MutableState<Project?>,
    zoomMsgState: MutableState<HistoryMessage?>,
    index: Int
) {
    val m = items[index]
    Column {
        // The divider and grouping checks read historyState.value, while the message itself comes
        // from items.
        if (needsTimeDivider(historyState.value, index)) {
            TimeDivider(m.ts)
        }
        val u = userState.value
        MessageBubble(
            m = m,
            selfName = u?.name ?: u?.email ?: "",
            selfEmail = u?.email?.lowercase() ?: "",
            project = projectState.value,
            isGrouped = isGrouped(historyState.value, index),
            onZoom = remember { { image: HistoryMessage -> zoomMsgState.value = image } },
        )
    }
}

/*
 * Builds the lazy notification list from the current items state. It makes one entry per
 * notification, keyed by id and given a null content type, and each entry is drawn by
 * NotificationItemContent.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.AppNotification

internal class NotificationListContent(
    private val itemsState: androidx.compose.runtime.State<List<AppNotification>>,
    private val session: SessionViewModel,
    private val nav: NavHostController,
    private val inviteTarget: androidx.compose.runtime.MutableState<AppNotification?>,
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    override fun invoke(lazyColumn: androidx.compose.foundation.lazy.LazyListScope) {
        // Because the state is read inside the list builder, a new list value rebuilds the
        // entries. One snapshot feeds the count, the keys and the row content, so every index
        // points to the same notification.
        val listItems = itemsState.value
        val row = NotificationItemContent(listItems, session, nav, inviteTarget)
        lazyColumn.items(
            count = listItems.size,
            key = ItemKeyAt(NotificationIdSelector, listItems),
            contentType = ItemContentTypeAt(NotificationsNullContentType, listItems),
            itemContent = { i -> row(this, i) },
        )
    }
}

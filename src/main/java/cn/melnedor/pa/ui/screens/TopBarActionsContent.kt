/*
 * Top bar action content that shows a mark-all-read text button only while the unread count is
 * above zero; the button runs MarkAllReadAction with the captured session.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import cn.melnedor.pa.auth.SessionViewModel

internal class TopBarActionsContent(private val unread: androidx.compose.runtime.State<Int>, private val session: SessionViewModel) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading unread.value here ties this content to the count, so the button shows or hides
        // as the count crosses zero: a count of 1 shows it and 0 hides it.
        if (unread.value > 0) {
            TextButton(onClick = MarkAllReadAction(session), content = NotificationsTopBarContent.markAllReadLabel)
        }
    }
}

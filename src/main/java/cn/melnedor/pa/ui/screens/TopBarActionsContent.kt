/*
 * Top bar action content that shows a mark-all-read text button only while the unread count is
 * above zero; the button runs MarkAllReadAction with the captured session.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import cn.melnedor.pa.auth.SessionViewModel

internal class TopBarActionsContent(private val unread: androidx.compose.runtime.State<Int>, private val session: SessionViewModel) : (androidx.compose.foundation.layout.RowScope, Composer, Int) -> Unit {
    override fun invoke(rowScope: androidx.compose.foundation.layout.RowScope, composer: Composer, i: Int) {
        // Skips the body when the change flags and the composer both say recomposition is not
        // needed.
        if ((i and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) traceEventStart(917138909, i, -1, "cn.melnedor.pa.ui.screens.NotificationsScreen.<anonymous>.<anonymous> (NotificationsScreen.kt:134)")
        // Reading unread.value here ties this content to the count, so the button shows or hides
        // as the count crosses zero: a count of 1 shows it and 0 hides it.
        if (unread.value > 0) {
            TextButton(onClick = MarkAllReadAction(session), content = `ComposableSingletons$NotificationsScreenKt`.INSTANCE.`getLambda_3$app_release`())
        }
        if (isTraceInProgress()) traceEventEnd()
    }
}

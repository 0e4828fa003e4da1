/*
 * Renders one row of the notification lazy list. It takes the notification at the given index and
 * draws NotificationRow with a NotificationClickAction bound to that notification. The list,
 * session, nav controller and invite target are captured once and shared by every row.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.AppNotification

class NotificationItemContent(
    private val items: List<AppNotification>,
    private val sessionInlined: SessionViewModel,
    private val navInlined: NavHostController,
    private val inviteTargetInlined: androidx.compose.runtime.MutableState<AppNotification?>,
) : (androidx.compose.foundation.lazy.LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, i: Int, composer: Composer, i1: Int) {
        var i1 = i1
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // If the caller has not yet given the scope's change state, the composer is asked and the
        // answer is stored in the flags: 0x04 for changed and 0x02 for unchanged.
        if ((i1 and 6) == 0) {
            i1 = i1 or (if (composer.changed(scope)) 0x04 else 0x02)
        }
        // The index is handled the same way: 0x20 if it changed and 0x10 if not.
        if ((i1 and 0x30) == 0) {
            i1 = i1 or (if (composer.changed(i)) 0x20 else 0x10)
        }
        // Example: an unchanged scope gives 0x02 and an unchanged index gives 0x10; with bit 0x80
        // set and bit 0x01 clear, the masked value is 0x92, so the row is skipped if the composer
        // allows it.
        if ((i1 and 0x93) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) traceEventStart(-632812321, i1, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        val n = items[i]
        // The replace group must be closed by the matching endReplaceGroup below, or the
        // composer's group structure goes out of step.
        composer.startReplaceGroup(1775950505)
        NotificationRow(n, NotificationClickAction(sessionInlined, n, navInlined, inviteTargetInlined), composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) traceEventEnd()
    }
}

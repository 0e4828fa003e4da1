/*
 * Callback that empties the pending attachment list, which updates any composition reading it.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import cn.melnedor.pa.network.MentorAttachment

internal class ClearPendingAttachmentsAction(private val pendingAtts: SnapshotStateList<MentorAttachment>) :
    () -> Unit {
    override fun invoke() {
        pendingAtts.clear()
    }
}

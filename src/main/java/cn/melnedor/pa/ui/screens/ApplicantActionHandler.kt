/*
 * Binds one applicant and its board to a (String) -> Unit callback. Whatever action string the
 * applicant row passes is forwarded to actOnApplicant, together with the busy-email, per-board
 * items and toast states that call works on.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.ApplicationItem
import cn.melnedor.pa.network.PendingItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Runs an admin action on one applicant of its board.
 */
internal class ApplicantActionHandler(
    private val item: PendingItem,
    private val applicant: ApplicationItem,
    private val scope: CoroutineScope,
    private val busyEmail: MutableState<String?>,
    private val itemsByBoard: Ref.ObjectRef<MutableState<Map<String, List<ApplicationItem>>>>,
    private val session: SessionViewModel,
    private val toast: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(action: String) {
        // Only the board id from item is passed, so actOnApplicant sees the board as item.board.
        actOnApplicant(
            scope,
            busyEmail,
            itemsByBoard,
            session,
            toast,
            item.board,
            applicant,
            action,
        )
    }
}

/*
 * Confirm callback that closes the delete dialog first and then asks the session to delete the
 * account.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.auth.SessionViewModel

internal class DeleteAccountAction(
    private val showDeleteConfirm: MutableState<Boolean>,
    private val session: SessionViewModel,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
        session.deleteAccount()
    }
}

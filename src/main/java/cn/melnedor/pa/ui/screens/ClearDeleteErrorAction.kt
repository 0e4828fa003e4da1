/*
 * Callback that asks the session to clear its account-deletion error.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.auth.SessionViewModel

internal class ClearDeleteErrorAction(private val session: SessionViewModel) : () -> Unit {
    override fun invoke() = session.clearDeleteError()
}

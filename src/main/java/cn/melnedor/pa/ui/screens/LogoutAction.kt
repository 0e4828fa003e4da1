/*
 * A click callback that forwards each invocation to the session view model's logout method.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.auth.SessionViewModel

/** 退出登录（Logout）。 */
internal class LogoutAction(
    private val session: SessionViewModel,
) : Function0<Unit> {
    override fun invoke() {
        session.logout()
    }
}

/*
 * A no-argument callback that sets the class target state to this user's email.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.AdminUserInfo

internal class SetClassTargetAction(
    private val info: AdminUserInfo,
    private val classTarget: MutableState<String>,
) : () -> Unit {
    override operator fun invoke() { classTarget.value = info.email }
}

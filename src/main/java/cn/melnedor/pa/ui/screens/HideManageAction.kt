/*
 * Collapses the management panel by clearing the shared showManage flag.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/** 收起管理面板。 */
internal class HideManageAction(val showManage: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showManage.value = false
    }
}

/*
 * A callback that hides the contact panel by setting showContact to false.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

// ProjectScreen 联系负责人隐藏实现：关闭联系面板。
internal class ProjectScreenHideContact(
    private val showContact: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showContact.value = false
    }
}

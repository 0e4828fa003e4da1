/*
 * A no-argument callback that only sets showManage true and never clears it.
 */
package cn.melnedor.pa.ui.screens

internal class ProjectScreenShowManageAction(
    private val showManage: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showManage.value = true
    }
}

/*
 * Sets the showService flag to false on every call, whatever its current value, and does nothing
 * else.
 */
package cn.melnedor.pa.ui.screens

internal class ProjectScreenHideServiceAction(
    private val showService: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showService.value = false
    }
}

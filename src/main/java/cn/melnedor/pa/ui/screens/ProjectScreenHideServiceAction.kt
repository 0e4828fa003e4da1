/*
 * Sets the showService flag to false on every call, whatever its current value, and does nothing
 * else.
 */
package cn.melnedor.pa.ui.screens

internal class ProjectScreenHideServiceAction(
    private val showService: androidx.compose.runtime.MutableState<Boolean>,
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        showService.value = false
    }
}

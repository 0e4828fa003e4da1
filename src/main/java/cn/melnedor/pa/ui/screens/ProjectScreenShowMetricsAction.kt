/*
 * A no-argument callback that only sets showMetrics true and never clears it.
 */
package cn.melnedor.pa.ui.screens

internal class ProjectScreenShowMetricsAction(
    private val showMetrics: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMetrics.value = true
    }
}

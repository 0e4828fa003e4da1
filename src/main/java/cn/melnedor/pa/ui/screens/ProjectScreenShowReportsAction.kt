/*
 * A no-argument callback that only sets showReports true and never clears it.
 */
package cn.melnedor.pa.ui.screens

internal class ProjectScreenShowReportsAction(
    private val showReports: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showReports.value = true
    }
}

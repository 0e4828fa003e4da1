/*
 * A no-argument callback that forwards scope, serviceQuestion, pid, showService and errorMsg to
 * submitService on every invoke. It holds no logic of its own.
 */
package cn.melnedor.pa.ui.screens

internal class ProjectScreenSubmitServiceAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val serviceQuestion: androidx.compose.runtime.MutableState<String>,
    private val pid: String,
    private val showService: androidx.compose.runtime.MutableState<Boolean>,
    private val errorMsg: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        submitService(scope, serviceQuestion, pid, showService, errorMsg)
    }
}

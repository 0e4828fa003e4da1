/*
 * Opens the due-diligence panel for a report and fills it with HTML fetched from the server. Both
 * flags are set before the coroutine starts, so the panel shows its loading state on the same
 * click. The fetch then either stores the HTML or sets an error and closes the panel.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 报告「尽调」按钮 onClick：打开尽调面板并加载尽调 HTML；
 * 失败时提示消息并关闭面板，结束后清除加载状态。
 */
internal class DiligenceAction(
    private val scope: CoroutineScope,
    private val diligenceLoading: MutableState<Boolean>,
    private val showDiligence: MutableState<Boolean>,
    private val pid: String,
    private val report: EvaluationReport,
    private val diligenceHtml: MutableState<String?>,
    private val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        diligenceLoading.value = true
        showDiligence.value = true
        scope.launch {
            runCatching { ApiClient.diligenceHtml(pid, report.id) }
                .onSuccess { h -> diligenceHtml.value = h }
                .onFailure { e ->
                    errorMsg.value = e.friendlyMessage()
                    showDiligence.value = false
                }
            // This runs after either branch because runCatching catches the failure, so loading is
            // cleared on success and on error alike.
            diligenceLoading.value = false
        }
    }
}

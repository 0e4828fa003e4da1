/*
 * Fetches a share link for one evaluation report and sends it as plain text through the system
 * share sheet, or puts a readable error into the shared message state. The class is a no-argument
 * function, so it can be passed straight to a button's onClick, and each click launches its own
 * coroutine in the caller's scope.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 报告「分享链接」按钮 onClick。
 * 获取报告的分享链接并通过系统分享面板发送；失败时以消息提示。
 */
internal class ShareLinkAction(
    private val scope: CoroutineScope,
    private val pid: String,
    private val report: EvaluationReport,
    private val context: Context,
    private val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Any exception from the request is caught here, so a failed fetch sets errorMsg
            // instead of escaping the coroutine and no intent is built.
            runCatching { ApiClient.evalShareLink(pid, report.id) }
                .onSuccess { url ->
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, url)
                    }
                    context.startActivity(Intent.createChooser(intent, null))
                }
                .onFailure { e -> errorMsg.value = e.friendlyMessage() }
        }
    }
}

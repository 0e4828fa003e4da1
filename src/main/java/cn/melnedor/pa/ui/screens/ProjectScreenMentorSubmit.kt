/*
 * A confirm callback for the mentor panel that passes scope, the contactQuestion state, the
 * project id, showMentorAsk and errorMsg straight to submitMentorAsk.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// ProjectScreen 助教请教确认实现：提交请教问题。
internal class ProjectScreenMentorSubmit(
    private val scope: CoroutineScope,
    private val contactQuestion: MutableState<String>,
    private val pid: String,
    private val showMentorAsk: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        submitMentorAsk(scope, contactQuestion, pid, showMentorAsk, errorMsg)
    }
}

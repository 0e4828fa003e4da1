/*
 * A confirm callback for the contact panel that hands scope, the question state, the project id,
 * the panel flag and the error message straight to submitContact.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// ProjectScreen 联系负责人确认实现：提交联系问题。
internal class ProjectScreenContactSubmit(
    private val scope: CoroutineScope,
    private val contactQuestion: MutableState<String>,
    private val pid: String,
    private val showContact: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        submitContact(scope, contactQuestion, pid, showContact, errorMsg)
    }
}

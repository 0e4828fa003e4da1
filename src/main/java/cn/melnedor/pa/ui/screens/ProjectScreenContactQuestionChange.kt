/*
 * A text-change callback that copies each new input string into contactQuestion, keeping the
 * field's state current.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

// ProjectScreen 联系负责人输入实现：同步问题输入框内容。
internal class ProjectScreenContactQuestionChange(
    private val contactQuestion: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        contactQuestion.value = it
    }
}

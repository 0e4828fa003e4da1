/*
 * A callback that hides the mentor panel by setting showMentorAsk to false.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

// ProjectScreen 助教请教隐藏实现：关闭请教面板。
internal class ProjectScreenHideMentorAsk(
    private val showMentorAsk: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMentorAsk.value = false
    }
}

/*
 * A callback that closes the zoom overlay by setting zoomMsg to null, leaving all other state
 * untouched.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.HistoryMessage

// ProjectScreen 缩放层关闭动作实现：清空当前选中的消息。
internal class ProjectScreenCloseZoom(
    private val zoomMsg: MutableState<HistoryMessage?>,
) : () -> Unit {
    override fun invoke() {
        zoomMsg.value = null
    }
}

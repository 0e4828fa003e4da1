/*
 * A menu action that passes its message to the zoom callback first, then closes the menu by
 * setting the shared flag to false.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.network.HistoryMessage

internal class ZoomMessageAction(private val onZoom: (HistoryMessage) -> Unit, private val message: HistoryMessage, private val menuOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
            onZoom(message)
            menuOpen.value = false
        }
}

/*
 * Selects the "tickets" tab through setTab; this handler loads no data itself.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class SwitchToTicketsAction(
    private val tab: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        setTab(tab, "tickets")
    }
}

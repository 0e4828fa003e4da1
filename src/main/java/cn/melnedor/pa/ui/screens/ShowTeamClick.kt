/*
 * Click callback that only sets the shared showTeam flag to true, never back.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

class ShowTeamClick(
    private val showTeam: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showTeam.value = true }
}

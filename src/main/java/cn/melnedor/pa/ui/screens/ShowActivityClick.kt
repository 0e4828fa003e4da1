/*
 * Click callback that only sets the shared showActivity flag to true, never back.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

class ShowActivityClick(
    private val showActivity: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showActivity.value = true }
}

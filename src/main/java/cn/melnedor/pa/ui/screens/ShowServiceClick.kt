/*
 * Click callback that only sets the shared showService flag to true, never back.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

class ShowServiceClick(
    private val showService: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showService.value = true }
}

/*
 * Click callback that only sets the shared showContact flag to true, never back.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

class ShowContactClick(
    private val showContact: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showContact.value = true }
}

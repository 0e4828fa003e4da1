package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Change handler that stores each typed value in the bind-password state.
 */
internal class SetBindPassword(private val bindPassword: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { setBindPassword(bindPassword, value) }
}

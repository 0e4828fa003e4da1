package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Change handler that stores each typed value in the email-code state.
 */
internal class SetEmailCode(private val bindEmailCode: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { setBindEmailCode(bindEmailCode, value) }
}

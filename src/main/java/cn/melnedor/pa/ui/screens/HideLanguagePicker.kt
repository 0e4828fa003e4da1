/*
 * Click handler that closes the language picker by setting showLang to false.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class HideLanguagePicker(private val showLang: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showLang.value = false
    }
}

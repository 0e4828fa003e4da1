/*
 * A callback that only sets the shared showLang state to true and never sets it back to false.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/** 语言（Lang）：打开语言选择。 */
internal class SetShowLang(
    private val showLang: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showLang.value = true
    }
}

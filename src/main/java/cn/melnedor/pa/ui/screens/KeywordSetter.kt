/*
 * Callback that writes each string it receives straight into the shared keyword state.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

@Suppress("ktlint:standard:class-naming")
internal class KeywordSetter(
    val keyword: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        keyword.value = it
    }
}

/*
 * Change callback for a text field that stores each typed value into memberEmail.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class MemberEmailChangeLambda(
    private val memberEmail: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(s: String) { memberEmail.value = s }
}

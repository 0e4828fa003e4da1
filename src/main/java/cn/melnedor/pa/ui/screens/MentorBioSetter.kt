/*
 * String callback that writes each edit into the bio state.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class MentorBioSetter(private val bio: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { bio.value = value }
}

/*
 * Boolean callback that writes the mentor's public-visibility state.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class MentorPublicSetter(private val isPublic: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { isPublic.value = value }
}

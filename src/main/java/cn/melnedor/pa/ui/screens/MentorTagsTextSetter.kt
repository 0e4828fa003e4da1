/*
 * String callback that puts each edit into the tags text state.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class MentorTagsTextSetter(private val tagsText: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { tagsText.value = value }
}

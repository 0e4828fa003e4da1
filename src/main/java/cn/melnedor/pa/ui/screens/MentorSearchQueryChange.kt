/*
 * Callback that writes each new search text into the shared mentor query state as it is typed.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class MentorSearchQueryChange(
    private val mentorSearchQ: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(
        it: String,
    ) {
        mentorSearchQ.value = it
    }

}

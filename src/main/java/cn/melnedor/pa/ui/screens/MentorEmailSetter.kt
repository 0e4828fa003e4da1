/*
 * One-argument callback that forwards each received string, with its held state, to
 * setMentorEmail.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class MentorEmailSetter(
    private val mentorEmail: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) = setMentorEmail(mentorEmail, it)
}

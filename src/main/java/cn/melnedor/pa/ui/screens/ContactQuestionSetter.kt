/*
 * Wraps the contact question state in a (String) -> Unit callback that stores each new value
 * through setContactQuestion.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class ContactQuestionSetter(
    private val contactQuestion: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        setContactQuestion(contactQuestion, value)
    }
}

internal fun setContactQuestion(contactQuestion: MutableState<String?>, value: String) {
    contactQuestion.value = value
}

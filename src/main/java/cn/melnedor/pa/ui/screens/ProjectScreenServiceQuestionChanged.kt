/*
 * Replaces serviceQuestion with each string it receives, and an empty string is stored as is.
 */
package cn.melnedor.pa.ui.screens

internal class ProjectScreenServiceQuestionChanged(
    private val serviceQuestion: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        serviceQuestion.value = it
    }
}

/*
 * Click handler that turns tag display on by setting showTags to true.
 */
package cn.melnedor.pa.ui.screens

internal class ShowTagsOn(
    private val showTags: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
                    showTags.value = true
    }
}

/*
 * Click handler that turns tag display on by setting showTags to true.
 */
package cn.melnedor.pa.ui.screens

private class ShowTagsOn(
    private val showTags: androidx.compose.runtime.MutableState<Boolean>,
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
                    showTags.value = true
    }
}

/*
 * Hides the tags view by setting its shared visibility flag to false.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class HideTagsAction(
    private val showTags: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTags.value = false
    }
}

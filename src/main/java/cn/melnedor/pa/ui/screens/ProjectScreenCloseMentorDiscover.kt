/*
 * Closes the mentor discovery view by setting its shared visibility flag to false when invoked.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class ProjectScreenCloseMentorDiscover(
    private val showMentorDiscover: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMentorDiscover.value = false
    }
}

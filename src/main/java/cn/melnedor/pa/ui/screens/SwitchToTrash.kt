/*
 * Closes the materials view and opens the deleted-files page by flipping two shared flags.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/** 切到'删除的文件'页。 */
internal class SwitchToTrash(
    private val showMaterials: MutableState<Boolean>,
    private val showTrash: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The materials flag is cleared first, so both views are never shown as open together.
        showMaterials.value = false
        showTrash.value = true
    }
}

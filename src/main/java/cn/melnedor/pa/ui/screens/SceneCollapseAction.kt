/*
 * Closes a menu by setting the shared expanded flag to false when invoked.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

class SceneCollapseAction(
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}

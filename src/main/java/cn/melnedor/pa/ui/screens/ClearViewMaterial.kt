/*
 * Click handler that clears the viewed material by setting its shared state to null.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ProjectMaterial

internal class ClearViewMaterial(val viewMat: MutableState<ProjectMaterial?>) : () -> Unit {
    override fun invoke() { viewMat.value = null }
}

/*
 * Marks the given material as pending deletion, the state that ConfirmDeleteMaterialAction later
 * reads and ClearPendingDeleteMaterial resets.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ProjectMaterial

internal class SelectPendingDeleteMaterial(
    private val mat: ProjectMaterial,
    private val pendingDeleteMaterial: MutableState<ProjectMaterial?>,
) : () -> Unit {
    override fun invoke() {
        setPendingDeleteMaterial(pendingDeleteMaterial, mat)
    }
}

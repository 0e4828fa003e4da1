/*
 * Cancels a pending deletion by resetting the pending material state to null, so no material is
 * left marked for confirmation.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ProjectMaterial

internal class ClearPendingDeleteMaterial(
    private val pendingDeleteMaterial: MutableState<ProjectMaterial?>,
) : () -> Unit {
    override fun invoke() {
        setPendingDeleteMaterial(pendingDeleteMaterial, null)
    }
}

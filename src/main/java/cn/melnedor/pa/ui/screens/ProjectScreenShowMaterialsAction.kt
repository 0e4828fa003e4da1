/*
 * A no-argument callback that only sets showMaterials true; nothing in it ever sets the flag back.
 */
package cn.melnedor.pa.ui.screens

internal class ProjectScreenShowMaterialsAction(
    private val showMaterials: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMaterials.value = true
    }
}

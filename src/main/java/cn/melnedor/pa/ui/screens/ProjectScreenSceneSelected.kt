/*
 * Stores each scene string it receives in selectedScene, replacing the previous one; it never sets
 * null.
 */
package cn.melnedor.pa.ui.screens

internal class ProjectScreenSceneSelected(
    private val selectedScene: androidx.compose.runtime.MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        selectedScene.value = it
    }
}

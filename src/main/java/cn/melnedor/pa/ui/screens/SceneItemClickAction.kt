/*
 * Handles a click on a scene menu item: it first passes the scene's id to onScene, then sets
 * expanded to false to close the menu.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.Scene

class SceneItemClickAction(
    private val onScene: (String) -> Unit,
    private val scene: Scene,
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onScene(scene.id)
        expanded.value = false
    }
}

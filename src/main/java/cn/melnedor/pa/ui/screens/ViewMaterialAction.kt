/*
 * Builds a no-argument callback that shows one material in the viewer and fetches its text from
 * ApiClient.materialText on the given scope.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.ProjectMaterial
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opens the material viewer and loads the material's text in the background;
 * on failure the text stays empty.
 */
internal class ViewMaterialAction(
    private val mat: ProjectMaterial,
    private val scope: CoroutineScope,
    private val viewMat: MutableState<ProjectMaterial?>,
    private val viewMatText: MutableState<String?>,
    private val viewMatLoading: MutableState<Boolean>,
    private val pid: String,
) : () -> Unit {
    override fun invoke() {
        setViewMat(viewMat, mat)
        // Drops any text left from a previously viewed material, so it is not shown while this one
        // loads.
        setViewMatText(viewMatText, null)
        setViewMatLoading(viewMatLoading, true)
        scope.launch {
            val text = try {
                ApiClient.materialText(pid, mat.id).text
            } catch (_: Throwable) {
                null
            }
            // Dropped when another material was opened meanwhile: the viewer now shows that one.
            if (viewMat.value !== mat) return@launch
            setViewMatText(viewMatText, text)
            // This line is reached after both success and failure because the catch absorbs every
            // Throwable, so the loading flag is turned off in both cases.
            setViewMatLoading(viewMatLoading, false)
        }
    }
}

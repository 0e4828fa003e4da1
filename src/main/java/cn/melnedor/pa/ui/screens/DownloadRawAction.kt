/*
 * Binds one material to the download state, context, project id and notice holder, so a tap can
 * start downloadRaw with no arguments.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ProjectMaterial
import kotlinx.coroutines.CoroutineScope

internal class DownloadRawAction(
    private val mat: ProjectMaterial,
    private val scope: CoroutineScope,
    private val downloadingRawId: MutableState<String?>,
    private val context: Context,
    private val pid: String,
    private val uploadNotice: MutableState<String?>,
) : () -> Unit {
    /**
     * All the work is delegated to downloadRaw, and this callback touches no state itself.
     */
    override fun invoke() {
        downloadRaw(
            scope,
            downloadingRawId,
            context,
            pid,
            uploadNotice,
            mat,
        )
    }
}

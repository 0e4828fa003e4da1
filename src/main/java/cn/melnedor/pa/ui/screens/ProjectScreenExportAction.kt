/*
 * Wraps exportChat in a no-argument function object, so the screen can pass it wherever a () ->
 * Unit click handler is expected.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ProjectScreenExportAction(
    private val scope: CoroutineScope,
    private val pid: String,
    private val context: Context,
    private val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        exportChat(scope, pid, context, errorMsg)
    }
}

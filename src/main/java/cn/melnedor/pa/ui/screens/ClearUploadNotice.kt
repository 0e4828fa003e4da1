/*
 * Click handler that dismisses the upload notice by setting its shared state to null.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearUploadNotice(val uploadNotice: MutableState<String?>) : () -> Unit {
    override fun invoke() { uploadNotice.value = null }
}

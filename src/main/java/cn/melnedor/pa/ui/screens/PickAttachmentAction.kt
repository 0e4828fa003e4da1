/*
 * Decides what happens when the user asks to attach a file. If evaluation types and project
 * materials are both loaded, it sets flags that open the eval-type picker and mark that a file
 * pick and upload should follow. Otherwise it switches the picker mode to Material and opens the
 * system chooser for any MIME type.
 */
package cn.melnedor.pa.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.ProjectMaterial

internal class PickAttachmentAction(
    private val filePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val evalTypesState: MutableState<List<EvalType>>,
    private val materialsState: MutableState<List<ProjectMaterial>>,
    private val pickThenUploadState: MutableState<Boolean>,
    private val showEvalTypePickerState: MutableState<Boolean>,
    private val pickerModeState: MutableState<PickerMode>,
) : () -> Unit {
    override fun invoke() {
        // An empty list on either side skips the eval-type step entirely.
        if ((evalTypesState.value.isNotEmpty() && materialsState.value.isNotEmpty())) {
            pickThenUploadState.value = true
            showEvalTypePickerState.value = true
        } else {
            pickerModeState.value = PickerMode.Material
            filePicker.launch("*/*")
        }
    }
}

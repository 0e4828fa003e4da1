/*
 * A click handler for uploading material without running an evaluation. It resets the picker
 * flags, marks the upload as no-eval, switches to material mode and opens the system file picker.
 */
package cn.melnedor.pa.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/** 上传材料（不评估）：关闭评估类型选择并打开文件选择器。 */
internal class UploadMaterialAction(
    private val filePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val showEvalTypePicker: MutableState<Boolean>,
    private val pickThenUpload: MutableState<Boolean>,
    private val uploadNoEval: MutableState<Boolean>,
    private val pickerMode: MutableState<PickerMode>,
) : () -> Unit {
    override fun invoke() {
        showEvalTypePicker.value = false
        pickThenUpload.value = false
        uploadNoEval.value = true
        pickerMode.value = PickerMode.Material
        filePicker.launch("*/*")
    }
}

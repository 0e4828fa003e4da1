/*
 * Closes the materials dialog, marks the picker as being in material mode, then opens the system
 * file picker.
 */
package cn.melnedor.pa.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/** 关闭物料弹窗并以物料模式弹出文件选择器。 */
internal class PickMaterialFile(
    private val filePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val showMaterials: MutableState<Boolean>,
    private val pickerMode: MutableState<PickerMode>,
) : () -> Unit {
    override fun invoke() {
        showMaterials.value = false
        pickerMode.value = PickerMode.Material
        filePicker.launch("*/*")
    }
}

/*
 * Always sets showEvalTypePicker false. Only when pickThenUpload is set does it also switch
 * pickerMode to Material and launch filePicker.
 */
package cn.melnedor.pa.ui.screens

internal class ProjectScreenPickMaterialAction(
    private val filePicker: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val showEvalTypePicker: androidx.compose.runtime.MutableState<Boolean>,
    private val pickThenUpload: androidx.compose.runtime.MutableState<Boolean>,
    private val pickerMode: androidx.compose.runtime.MutableState<PickerMode>,
) : () -> Unit {
    override fun invoke() {
        showEvalTypePicker.value = false
        // pickThenUpload is cleared before the launch, so a second invoke while the picker is open
        // launches nothing.
        if (pickThenUpload.value) {
            pickThenUpload.value = false
            pickerMode.value = PickerMode.Material
            filePicker.launch("*/*")
        }
    }
}

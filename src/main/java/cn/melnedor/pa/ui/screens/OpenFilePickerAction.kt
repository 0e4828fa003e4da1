/*
 * Callback that marks the picker mode as mentor attachment, then opens the system content picker
 * for any file type.
 */
package cn.melnedor.pa.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class OpenFilePickerAction(
    private val filePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val pickerMode: MutableState<PickerMode>,
) : () -> Unit {
    override fun invoke() {
        // The mode is set before launching so it already holds when the picker's result comes back
        // later.
        pickerMode.value = PickerMode.MentorAttachment
        filePicker.launch("*/*")
    }
}

/*
 * Attachment icon, tinted in the app's blue, whose image follows the shared uploading flag:
 * Warning while the flag is true, AttachFile otherwise. Its localized content description gives
 * screen readers a label.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.ui.theme.neoBlue

internal class AttachmentIcon(private val uploading: MutableState<Boolean>) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = if (uploading.value) Icons.Filled.Warning
            else Icons.Filled.AttachFile,
            contentDescription = L("pd.attachment"),
            tint = neoBlue,
        )
    }
}

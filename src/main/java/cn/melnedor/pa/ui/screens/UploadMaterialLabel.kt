/*
 * Draws the upload button's content, an add icon and a label that switches to a busy text while an
 * upload runs.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L

/** 上传物料按钮的图标与文字（上传中显示忙碌提示）。 */
internal class UploadMaterialLabel(
    private val uploading: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The icon has no content description because the text beside it already says what the
        // button does.
        Icon(Icons.Filled.Add, contentDescription = null)
        // uploading is read during composition, so the label recomposes by itself when the flag
        // changes.
        Text(L(if (uploading.value) "upload.busy" else "pd.uploadMaterialBtn"))
    }
}

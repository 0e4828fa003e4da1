/*
 * Renders one material entry inside a row: the name with an optional base label and character
 * count on the left, then an optional download button and an optional delete button. Row state is
 * shared through MutableState holders owned by the caller, so all rows read the same downloading
 * id and write to the same notice and pending-delete holders. Button clicks are handed to separate
 * action objects instead of inline lambdas.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ProjectMaterial
import cn.melnedor.pa.ui.components.NeoIconButton
import cn.melnedor.pa.ui.theme.NeoBlue
import kotlinx.coroutines.CoroutineScope

/** 列表内物料行：名称 / 字数 / 下载原文 / 删除。 */
internal class MaterialRowContent(
    private val material: ProjectMaterial,
    private val canWrite: Boolean,
    private val isBase: Boolean,
    private val downloadingRawId: MutableState<String?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val pid: String,
    private val uploadNotice: MutableState<String?>,
    private val pendingDeleteMaterial: MutableState<ProjectMaterial?>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The left column gets weight 1f, so it takes whatever width the icon buttons leave and
        // pushes them to the right edge.
        Row(modifier = Modifier.fillMaxWidth()) {
                    // 左：名称 + 字数
                    Column(modifier = Modifier.weight(1f)) {
                        // 名称不可编辑
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(material.name,
                                style = MaterialTheme.typography.bodyLarge,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                            // Only base materials get the extra label; the same flag also hides
                            // the delete button below.
                            if (isBase) {
                                Text(L("pd.base"),
                                    style = MaterialTheme.typography.labelMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                        // 字数置灰展示
                        material.chars?.let { c ->
                            Text(Lf("pd.chars", c),
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    // 下载按钮（有原文才显示）
                    if (material.hasRaw == true) {
                        // downloadingRawId is one value shared by every row, so only the matching
                        // row is disabled; e.g. if it holds "m7", the row with id "m7" greys out
                        // while the others stay clickable.
                        val downloading = downloadingRawId.value == material.id
                        // hasRaw is nullable, so the button appears only when it is exactly true;
                        // null counts as no raw file.
                        NeoIconButton(
                            icon = Icons.Filled.Download,
                            desc = L("pd.downloadRaw"),
                            tint = NeoBlue,
                            enabled = !downloading,
                            onClick = DownloadRawAction(material, scope, downloadingRawId, context, pid, uploadNotice),
                        )
                    }
                    // Base materials can never be deleted from here, even by users who have write
                    // access.
                    if (canWrite && !isBase) {
                        // The delete action is remembered under the material as its key, so
                        // recompositions reuse the same instance until this row shows a different
                        // material.
                        NeoIconButton(
                            icon = Icons.Filled.Delete,
                            desc = L("common.delete"),
                            tint = MaterialTheme.colorScheme.error,
                            onClick = remember(material) { SelectPendingDeleteMaterial(material, pendingDeleteMaterial) },
                        )
                    }
        }
    }
}

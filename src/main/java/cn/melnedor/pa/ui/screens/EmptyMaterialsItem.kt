/*
 * Composable list item that picks its title and subtitle text keys from two inputs: whether
 * materials is empty, and whether the user may write.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ProjectMaterial
import cn.melnedor.pa.ui.components.EmptyState

class EmptyMaterialsItem(
    private val canWrite: Boolean,
    private val materials: MutableState<List<ProjectMaterial>>,
) {
    // Content of the list item shown while there is nothing to display yet.
    @Composable
    fun invoke(item: LazyItemScope) {
        // With empty materials, the title is pd.uploadFirst and the subtitle is pd.uploadHintWrite
        // for writers or pd.noMaterialYet otherwise. With materials, the title is pd.startChat and
        // the subtitle is pd.askAi or pd.chatHere. Reading materials.value here recomposes the
        // item when the list changes.
        EmptyState(
            icon = null,
            title = if (materials.value.isEmpty()) L("pd.uploadFirst") else L("pd.startChat"),
            subtitle = if (materials.value.isEmpty())
                L(if (canWrite) "pd.uploadHintWrite" else "pd.noMaterialYet")
            else L(if (canWrite) "pd.askAi" else "pd.chatHere"),
        )
    }
}

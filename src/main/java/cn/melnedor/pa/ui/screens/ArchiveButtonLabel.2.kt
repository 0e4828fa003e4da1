/*
 * Row content for the archive button: it shows the unarchive label when target.status is
 * "archived" and the archive label otherwise, matching the action ArchiveClick picks.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.Project

private class ArchiveButtonLabel(
    private val target: Project
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            if (target.status == "archived") L("common.unarchive") else L("common.archive")
        )
    }
}

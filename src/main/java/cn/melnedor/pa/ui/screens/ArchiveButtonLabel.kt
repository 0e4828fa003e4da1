/*
 * Shows the localized unarchive label when the project status is "archived", and the archive label
 * otherwise, including while the project is still null.
 * Row content for the archive button: it shows the unarchive label when target.status is
 * "archived" and the archive label otherwise, matching the action ArchiveClick picks.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.Project

/** 归档按钮文案随状态切换。 */
@Composable
internal fun RowScope.ArchiveButtonLabel(project: MutableState<Project?>) {
    Text(L(if ((project.value?.status == "archived")) "common.unarchive" else "common.archive"))
}

/** The same label for the HomeScreen admin dialog, which holds its target project directly. */
internal class ArchiveButtonLabel(
    private val target: Project
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            if (target.status == "archived") L("common.unarchive") else L("common.archive")
        )
    }
}

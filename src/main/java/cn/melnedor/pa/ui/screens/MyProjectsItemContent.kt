/*
 * Draws one project grid cell by index. A pending invite gets an InviteRow, with the accept and
 * reject callbacks and busyId passed through. Any other project gets a ProjectRow that calls
 * onOpen when tapped.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import cn.melnedor.pa.network.Project

class MyProjectsItemContent(
	private val items: List<Project>,
	private val onAccept: (Project) -> Unit,
	private val onReject: (Project) -> Unit,
	private val busyId: String?,
	private val onOpen: (Project) -> Unit,
) {
	@Composable
	operator fun invoke(scope: LazyGridItemScope, index: Int) {
		val project = items[index]
		// Only the exact string "pending" selects the invite row; any other status shows a normal
		// ProjectRow.
		if (project.inviteStatus == "pending") {
			InviteRow(
				project = project,
				onAccept = onAccept,
				onReject = onReject,
				busyId = busyId,
			)
		} else {
			// The click lambda captures this item, so onOpen receives the project that was tapped.
			ProjectRow(project) { onOpen(project) }
		}
	}
}

/*
 * Binds one project to the reject callback as a no-argument click handler.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.Project

class InviteRowReject(
  private val onReject: (Project) -> Unit,
  private val project: Project
) : () -> Unit {
  override fun invoke() {
    onReject(
      project
    )
  }
}

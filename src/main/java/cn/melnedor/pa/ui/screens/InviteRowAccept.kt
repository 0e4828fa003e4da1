/*
 * Binds one project to the accept callback as a no-argument click handler.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.Project

class InviteRowAccept(
  private val onAccept: (Project) -> Unit,
  private val project: Project
) : () -> Unit {
  override fun invoke() {
    onAccept(
      project
    )
  }
}

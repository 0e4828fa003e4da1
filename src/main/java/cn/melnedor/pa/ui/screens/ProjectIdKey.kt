/*
 * Maps a Project to its id, so each project row can be keyed by id.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.Project

internal object ProjectIdKey : (Project) -> Any? {
  override fun invoke(project: Project): Any? = project.id
}

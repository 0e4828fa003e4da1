/*
 * Returns a realname application's id, usable as a list item key.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.RealnameApplication

internal object RealnameIdKey : Function1<RealnameApplication, Any> {
  override operator fun invoke(it: RealnameApplication): Any = it.id
}

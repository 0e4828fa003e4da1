/*
 * Ignores the item it is given and always returns null.
 */
package cn.melnedor.pa.ui.screens

object ServicesNullContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?) = null
}

/*
 * Selector that ignores its argument and always returns null; the list uses it as every row's
 * content type.
 */
package cn.melnedor.pa.ui.screens

object NotificationsNullContentType : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? = null
}

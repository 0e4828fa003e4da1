/*
 * Looks up a content type by index by applying the selector to the notification at that position
 * in the captured list.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.AppNotification

class ItemContentTypeAt(private val contentType: (AppNotification) -> Any?, private val items: List<AppNotification>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType.invoke(items[i])
}

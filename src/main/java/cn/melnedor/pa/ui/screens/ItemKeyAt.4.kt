/*
 * Turns a per-notification key selector into a lookup by index over a fixed list; an index outside
 * the list throws.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.AppNotification

class ItemKeyAt(private val key: (AppNotification) -> Any?, private val items: List<AppNotification>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key.invoke(items[i])
}

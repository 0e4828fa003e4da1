/*
 * Key selector that returns a notification's id, which serves as its lazy-list item key.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.AppNotification

internal object NotificationIdSelector : (AppNotification) -> Any {
    override fun invoke(it: AppNotification): Any = it.id
}

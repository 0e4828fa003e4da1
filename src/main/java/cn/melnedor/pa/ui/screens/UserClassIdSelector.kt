/*
 * Selector that returns a user class's id as an untyped value.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.UserClassInfo

internal object UserClassIdSelector : (UserClassInfo) -> Any {
    override fun invoke(info: UserClassInfo): Any = info.id
}

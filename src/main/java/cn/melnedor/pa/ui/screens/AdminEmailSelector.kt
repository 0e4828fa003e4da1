/*
 * Stateless selector that maps an admin user record to its email field.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.AdminUserInfo

@Suppress("ktlint:standard:class-naming")
internal object AdminEmailSelector : (AdminUserInfo) -> Any {
    override fun invoke(it: AdminUserInfo) = it.email
}

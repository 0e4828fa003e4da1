/*
 * A no-argument callback that navigates to the user perspective screen for this user.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController
import cn.melnedor.pa.network.AdminUserInfo

private class NavigateToUserPerspective(
    private val nav: NavHostController,
    private val info: AdminUserInfo,
) : () -> Unit {
    override operator fun invoke() {
        // The email becomes the route's path argument.
        nav.navigate("userpersp/${info.email}")
    }
}

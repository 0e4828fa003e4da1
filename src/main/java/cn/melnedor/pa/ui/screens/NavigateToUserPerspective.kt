/*
 * A no-argument callback that navigates to the user perspective screen for this user.
 */
package cn.melnedor.pa.ui.screens

import android.net.Uri
import androidx.navigation.NavHostController
import cn.melnedor.pa.network.AdminUserInfo

internal class NavigateToUserPerspective(
    private val nav: NavHostController,
    private val info: AdminUserInfo,
) : () -> Unit {
    override operator fun invoke() {
        // The email, URL-encoded, becomes the route's path argument.
        nav.navigate("userpersp/${Uri.encode(info.email)}")
    }
}

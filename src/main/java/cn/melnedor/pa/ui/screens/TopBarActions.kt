/*
 * Draws the action row of a top bar: a navigation icon with an unread-count badge, and, when view
 * switching is allowed, a menu button with a dropdown of view choices. The class keeps no state of
 * its own. Every value arrives as State or MutableState, so reads during composition follow
 * outside changes. menuOpen is the one flag shared by the button's click handler, the dropdown's
 * expanded and dismiss arguments, and every item's click handler. view is passed to the button
 * icon and to each item's icon and click handler.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.User
import cn.melnedor.pa.ui.theme.neoBlue

/**
 * Called from a top bar's actions lambda with that lambda's RowScope, as
 * `TopBarActions(...)(this)`; invoke receives the receiver scope as its parameter.
 */
@OptIn(ExperimentalMaterial3Api::class)
class TopBarActions(
  private val canSwitchView: Boolean,
  private val unread: State<Int>,
  private val nav: NavHostController,
  private val menuOpen: MutableState<Boolean>,
  private val view: MutableState<HomeView>,
  private val user: State<User?>,
  private val isBoardAdmin: State<Boolean>,
  private val isStaff: State<Boolean>
) {
  @Composable
  operator fun invoke(scope: RowScope) {
    BadgedBox(
      badge = {
        unreadBadge(
          unread = unread
        )
      }
    ) {
      navIcon(
        nav = nav
      )
    }
    // When canSwitchView is false, only the badged icon is composed, and menuOpen and view are
    // never read here.
    if (canSwitchView) {
      IconButton(
        onClick = menuButtonClick(
          menuOpen = menuOpen
        )
      ) {
        menuIcon(
          view = view
        )
      }
      DropdownMenu(
        expanded = isMenuOpen(
          menuOpen = menuOpen
        ),
        onDismissRequest = menuDismiss(
          menuOpen = menuOpen
        )
      ) {
        // This first item has no role check, so everyone who can switch views sees it.
        DropdownMenuItem(
          text = {
            projectsItemText()
          },
          onClick = projectsItemClick(
            view = view,
            menuOpen = menuOpen
          ),
          leadingIcon = {
            projectsItemIcon(
              view = view
            )
          }
        )
        // Shown to admins and board admins only
        val adminItemUser = currentUser(
          user = user
        )
        // The null-safe comparison counts a missing user as not admin, so with no user only the
        // board-admin flag can reveal this item.
        if (adminItemUser?.isAdmin() == true || isBoardAdminValue(
            isBoardAdmin = isBoardAdmin
          )
        ) {
          DropdownMenuItem(
            text = {
              adminItemText()
            },
            onClick = adminItemClick(
              view = view,
              menuOpen = menuOpen
            ),
            leadingIcon = {
              adminItemIcon(
                view = view
              )
            }
          )
        }
        // Shown to admins, board admins and staff
        val servicesItemUser = currentUser(
          user = user
        )
        // The user is read again here. For example, a staff user who is neither admin nor board
        // admin gets this third item but not the second one.
        if (servicesItemUser?.isAdmin() == true || isBoardAdminValue(
            isBoardAdmin = isBoardAdmin
          ) || isStaffValue(
            isStaff = isStaff
          )
        ) {
          DropdownMenuItem(
            text = {
              servicesItemText()
            },
            onClick = servicesItemClick(
              view = view,
              menuOpen = menuOpen
            ),
            leadingIcon = {
              servicesItemIcon(
                view = view
              )
            }
          )
        }
      }
    }
  }
}

// 未读数角标：0 时不显示
@Composable
private fun unreadBadge(unread: State<Int>) {
  if (unread.value > 0) Badge { Text(unread.value.toString()) }
}

// 铃铛：进入通知列表
@Composable
private fun navIcon(nav: NavHostController) {
  IconButton(onClick = { nav.navigate("notifications") }) { Icon(Icons.Filled.Notifications, L("notif.title")) }
}

private fun menuButtonClick(menuOpen: MutableState<Boolean>): () -> Unit = { menuOpen.value = true }

// 切换按钮的图标随当前视图变化
@Composable
private fun menuIcon(view: MutableState<HomeView>) {
  val icon = when (view.value) { HomeView.Projects -> Icons.Filled.FolderOpen; HomeView.Admin -> Icons.Filled.Visibility; HomeView.Services -> Icons.Filled.SupportAgent }
  Icon(icon, L("home.switchView"))
}

private fun isMenuOpen(menuOpen: MutableState<Boolean>): Boolean = menuOpen.value

private fun menuDismiss(menuOpen: MutableState<Boolean>): () -> Unit = { menuOpen.value = false }

@Composable
private fun projectsItemText() = Text(L("home.myProjects"))

@Composable
private fun adminItemText() = Text(L("home.superView"))

@Composable
private fun servicesItemText() = Text(L("home.services"))

// 选中一个视图并收起菜单
private fun menuItemClick(view: MutableState<HomeView>, menuOpen: MutableState<Boolean>, to: HomeView): () -> Unit = { view.value = to; menuOpen.value = false }

private fun projectsItemClick(view: MutableState<HomeView>, menuOpen: MutableState<Boolean>) = menuItemClick(view, menuOpen, HomeView.Projects)

private fun adminItemClick(view: MutableState<HomeView>, menuOpen: MutableState<Boolean>) = menuItemClick(view, menuOpen, HomeView.Admin)

private fun servicesItemClick(view: MutableState<HomeView>, menuOpen: MutableState<Boolean>) = menuItemClick(view, menuOpen, HomeView.Services)

// 当前视图的菜单项前打勾
@Composable
private fun menuItemIcon(view: MutableState<HomeView>, of: HomeView) {
  if (view.value == of) Icon(Icons.Filled.Check, null, tint = neoBlue)
}

@Composable
private fun projectsItemIcon(view: MutableState<HomeView>) = menuItemIcon(view, HomeView.Projects)

@Composable
private fun adminItemIcon(view: MutableState<HomeView>) = menuItemIcon(view, HomeView.Admin)

@Composable
private fun servicesItemIcon(view: MutableState<HomeView>) = menuItemIcon(view, HomeView.Services)

private fun currentUser(user: State<User?>): User? = user.value

private fun isBoardAdminValue(isBoardAdmin: State<Boolean>): Boolean = isBoardAdmin.value

private fun isStaffValue(isStaff: State<Boolean>): Boolean = isStaff.value

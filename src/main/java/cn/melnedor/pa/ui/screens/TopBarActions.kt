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
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import cn.melnedor.pa.network.User

/**
 * Because it implements a composable RowScope extension function type, an instance can be passed
 * wherever such an actions lambda is expected; invoke receives the receiver scope as its
 * parameter.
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
) : @Composable RowScope.() -> Unit {
  @Composable
  override fun invoke(scope: RowScope) {
    BadgedBox(
      badge = {
        unreadBadge(
          unread = unread
        )
      }
    ) {
      navIcon(
        navArg0 = nav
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
            menuItemText8()
          },
          onClick = menuItemClick1(
            view = view,
            menuOpen = menuOpen
          ),
          leadingIcon = {
            menuItemIcon1(
              view = view
            )
          }
        )
        // Shown to admins and board admins only
        val admin = currentUser(
          user = user
        )
        // The null-safe comparison counts a missing user as not admin, so with no user only the
        // board-admin flag can reveal this item.
        if (admin?.isAdmin() == true || isBoardAdminValue(
            isBoardAdmin = isBoardAdmin
          )
        ) {
          DropdownMenuItem(
            text = {
              menuItemText9()
            },
            onClick = menuItemClick2(
              view = view,
              menuOpen = menuOpen
            ),
            leadingIcon = {
              menuItemIcon2(
                view = view
              )
            }
          )
        }
        // Shown to admins, board admins and staff
        val admin1 = currentUser(
          user = user
        )
        // The user is read again here. For example, a staff user who is neither admin nor board
        // admin gets this third item but not the second one.
        if (admin1?.isAdmin() == true || isBoardAdminValue(
            isBoardAdmin = isBoardAdmin
          ) || isStaffValue(
            isStaff = isStaff
          )
        ) {
          DropdownMenuItem(
            text = {
              menuItemText10()
            },
            onClick = menuItemClick3(
              view = view,
              menuOpen = menuOpen
            ),
            leadingIcon = {
              menuItemIcon3(
                view = view
              )
            }
          )
        }
      }
    }
  }
}

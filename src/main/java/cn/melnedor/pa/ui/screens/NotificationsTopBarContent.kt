/*
 * Holds the fixed contents of the notifications top bar: the back-arrow icon of its navigation
 * button and the mark-all-read label.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.melnedor.pa.i18n.L

internal object NotificationsTopBarContent {
  internal val backArrowIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
  }

  internal val markAllReadLabel: @Composable RowScope.() -> Unit = {
    Text(L("notif.markAll"))
  }
}

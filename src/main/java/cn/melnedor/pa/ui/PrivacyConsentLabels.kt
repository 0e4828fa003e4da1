/*
 * Holds five fixed row-scoped composables, each a single Text whose content is L applied to one
 * privacy key.
 */
package cn.melnedor.pa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.melnedor.pa.i18n.L

internal object PrivacyConsentLabels {
  /**
   * Each lambda is a val in an object, so every use of it refers to the same instance.
   */
  internal val viewPolicy: @Composable RowScope.() -> Unit = {
    Text(L("privacy.viewPolicy"))
  }

  internal val viewTerms: @Composable RowScope.() -> Unit = {
    Text(L("privacy.viewTerms"))
  }

  internal val agree: @Composable RowScope.() -> Unit = {
    Text(L("privacy.agree"))
  }

  internal val decline: @Composable RowScope.() -> Unit = {
    Text(L("privacy.decline"))
  }

  internal val rechoose: @Composable RowScope.() -> Unit = {
    Text(L("privacy.rechoose"))
  }
}

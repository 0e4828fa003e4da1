/*
 * Draws the body of one realname application row: name, email, an optional reason line, and
 * approve and reject buttons. Both buttons carry the same captured state into RealnameApproveClick
 * or RealnameRejectClick, which share one review routine. Both buttons are enabled only while the
 * shared busyId is null, so one pending review disables the buttons of every row.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.RealnameApplication
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun RowScope.RealnameRowContent(
    application: RealnameApplication,
    scope: CoroutineScope,
    busyId: MutableState<String?>,
    loading: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    items: MutableState<List<RealnameApplication>>
) {
      // The weight lets the column take the row width left over beside any siblings.
      Column(modifier = Modifier.weight(1F)) {
        Text(
            application.name,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            application.email,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // A null reason and an empty reason both hide the reason line, but whitespace-only text is
        // still shown.
        val reason = application.reason?.takeUnless { it.isEmpty() }
        if (reason != null) Text(
            "${L("adminrealname.reason")}：$reason",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 4.dp)
        )
        Row(modifier = Modifier.padding(top = 8.dp)) {
          Button(
              onClick = RealnameApproveClick(
                  application,
                  scope,
                  busyId,
                  loading,
                  errorMsg,
                  items
              ),
              enabled = busyId.value == null
          ) {
            Text(L("adminrealname.approve"))
          }
          Spacer(Modifier.width(10.dp))
          OutlinedButton(
              onClick = RealnameRejectClick(
                  application,
                  scope,
                  busyId,
                  loading,
                  errorMsg,
                  items
              ),
              enabled = busyId.value == null
          ) {
            Text(L("adminrealname.reject"))
          }
        }
      }
}

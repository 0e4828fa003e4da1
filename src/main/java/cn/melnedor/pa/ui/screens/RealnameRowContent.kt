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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.RealnameApplication
import kotlinx.coroutines.CoroutineScope

internal class RealnameRowContent(
    private val application: RealnameApplication,
    private val scope: CoroutineScope,
    private val busyId: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val items: MutableState<List<RealnameApplication>>
) : Function3<RowScope, Composer, Int, Unit> {
  override operator fun invoke(
    p1: RowScope,
    p2: Composer,
    p3: Int
  ) {
    // Starts from the caller's change flags. If the flags do not yet say whether the row scope
    // changed, the composer is asked and its answer is folded in.
    var `$dirty` = p3
    if ((p3 and 14) == 0) `$dirty` = `$dirty` or
        if ((p2.changed(p1))) 4 else 2
    // The body is skipped only when the flags report no change and the composer allows skipping.
    // Otherwise the row is drawn again.
    if ((`$dirty` and 91) == 18 && p2.skipping) {
      p2.skipToGroupEnd()
    } else {
      // The end event at the bottom fires under the same tracing check, so start and end stay
      // paired.
      if (isTraceInProgress()) traceEventStart(-1038091447, `$dirty`, -1, "cn.melnedor.pa.ui.screens.AdminRealnameScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AdminQuotaScreen.kt:299)")
      // The weight lets the column take the row width left over beside any siblings.
      Column(modifier = with(p1) { Modifier.weight(1F) }) {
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
      if (isTraceInProgress()) traceEventEnd()
    }
  }
}

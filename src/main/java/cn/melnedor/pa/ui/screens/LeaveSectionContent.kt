/*
 * Fills a section card's column with the leave title, a hint and the leave button. It shares two
 * flags with its caller: the busy flag disables the button and shows its spinner, and the confirm
 * flag is only ever raised here, never lowered, so whatever shows the dialog must reset it.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L

internal class LeaveSectionContent(
    private val leaveBusy: MutableState<Boolean>,
    private val showLeaveConfirm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        columnScope: ColumnScope,
    ) {
        Text(
            text = L("pd.leaveTitle"),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = L("pd.leaveHint"),
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // Leave button — destructive (red). Disabled while a leave is in flight;
        // a tap only opens the confirmation.
        TextButton(
            onClick = remember { ShowLeaveConfirmAction(showLeaveConfirm) },
            modifier = Modifier.padding(top = 4.dp),
            enabled = !leaveBusy.value,
            content = { LeaveButtonContent(leaveBusy)(this) },
        )
    }
}

/*
 * Draws the leave button's label in the theme's error color, with a small progress spinner before
 * it while the shared busy flag is set. It is called from a TextButton's content lambda, so it runs
 * inside the button's row.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L

internal class LeaveButtonContent(private val leaveBusy: MutableState<Boolean>) {
    @Composable
    operator fun invoke(
        rowScope: RowScope,
    ) {
        // Reading the state here makes the button recompose whenever the busy flag changes.
        if (leaveBusy.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp,
            )
        }
        Text(
            text = L("pd.leaveBtn"),
            color = MaterialTheme.colorScheme.error,
        )
    }
}

/*
 * Content for the triage button. While isTriageBusy reports the shared busy flag as set, a 16 dp
 * CircularProgressIndicator is shown in place of the text. Otherwise the label is the text L
 * returns for the key "feedback.aiTriageBtn".
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L

internal class TriageButtonLabel(
    private val triageBusy: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        if (isTriageBusy(triageBusy)) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp))
        } else {
            Text(L("feedback.aiTriageBtn"))
        }
    }
}

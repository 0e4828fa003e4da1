/*
 * Shows a centered gate screen for a signed-in user who lacks access, offering buttons that
 * request access or re-check it through the session view model. It collects two session state
 * flows, an applying flag and an optional message, so the screen recomposes whenever either
 * changes.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L

@Composable
fun NoAccessScreen(session: SessionViewModel, nav: NavHostController) {
    // This flag both disables the apply button and swaps its label, so repeated taps cannot start
    // overlapping requests.
    val applying by session.isApplying.collectAsState()
    val applyMsg by session.applyMsg.collectAsState()
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(L("gate.title"), textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineSmall)
        // The two localized notes are joined with no separator, so any spacing must come from the
        // strings themselves.
        Text(
            L("gate.loggedInNote") + L("gate.applyNote"),
            modifier = Modifier.padding(top = 12.dp, bottom = 24.dp),
            textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium
        )
        // 申请权限
        Button(onClick = { session.applyAccess() }, enabled = !applying, modifier = Modifier.fillMaxWidth()) {
            Text(if (applying) L("gate.applying") else L("gate.apply"))
        }
        // 重新检查
        OutlinedButton(onClick = { session.refreshAccess() }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
            // Unlike the apply button, this one stays enabled even while a request is running.
            Text(L("gate.refresh"))
        }
        // A null message renders nothing at all, so no space is reserved below the buttons.
        applyMsg?.let { Text(it, modifier = Modifier.padding(top = 16.dp), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall) }
    }
}

/*
 * The first-start privacy consent. PrivacyConsent keeps the accepted flag; PrivacyConsentScreen
 * shows the notice with links to the policy and the terms. Agreeing calls onAccept; declining
 * only switches to a declined notice whose sole way on is to choose again, so the screen cannot
 * be skipped. The button labels are the PrivacyConsentLabels vals.
 */
package cn.melnedor.pa.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.AppEdition

/** 隐私同意的持久化标记。 */
object PrivacyConsent {
    private const val PREF = "melnedor_privacy"
    private const val KEY = "accepted"

    // 隐私政策与用户协议的完整文本（站点页面）
    internal val POLICY_URL get() = AppEdition.CN.base + "/privacy.html"
    internal val TERMS_URL get() = AppEdition.CN.base + "/terms.html"

    fun isAccepted(context: Context): Boolean =
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(KEY, false)

    fun accept(context: Context) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY, true).apply()
    }
}

@Composable
fun PrivacyConsentScreen(onAccept: () -> Unit) {
    val ctx = LocalContext.current
    // 未同意：只显示说明与「重新选择」，不放行。
    var declined by remember { mutableStateOf(false) }
    // The links open the full text in the browser; without one the tap does nothing.
    fun open(url: String) {
        runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            L(if (declined) "privacy.declinedTitle" else "privacy.consentTitle"),
            textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineSmall
        )
        Text(
            L(if (declined) "privacy.declinedBody" else "privacy.consentBody"),
            modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()).padding(top = 12.dp, bottom = 12.dp),
            style = MaterialTheme.typography.bodyMedium
        )
        Row(horizontalArrangement = Arrangement.Center, modifier = Modifier.fillMaxWidth()) {
            TextButton(onClick = { open(PrivacyConsent.POLICY_URL) }, content = PrivacyConsentLabels.viewPolicy)
            TextButton(onClick = { open(PrivacyConsent.TERMS_URL) }, content = PrivacyConsentLabels.viewTerms)
        }
        if (declined) {
            Button(onClick = { declined = false }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp), content = PrivacyConsentLabels.rechoose)
        } else {
            Button(onClick = onAccept, modifier = Modifier.fillMaxWidth().padding(top = 12.dp), content = PrivacyConsentLabels.agree)
            OutlinedButton(onClick = { declined = true }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp), content = PrivacyConsentLabels.decline)
        }
    }
}

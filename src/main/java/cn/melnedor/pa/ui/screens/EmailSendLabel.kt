/*
 * Label for the email code button: it shows the resend-in text while the countdown is positive,
 * for example 30 gives Lf("auth.resendIn", 30), and the get-code text at zero or below.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf

@Composable
internal fun RowScope.EmailSendLabel(emailCountdown: MutableState<Int>) {
    Text(if (getEmailCountdown(emailCountdown) > 0) Lf("auth.resendIn", getEmailCountdown(emailCountdown)) else L("auth.getCode"))
}

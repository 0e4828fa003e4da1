/*
 * Label content for the code button: while phoneCountdown is above zero it shows the resend text
 * with the remaining count; at zero or below it shows the get-code text.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf

internal fun ResendCodeLabel(phoneCountdown: MutableState<Int>): @Composable RowScope.() -> Unit = {
    Text(if (phoneCountdown.value > 0) Lf("auth.resendIn",
        phoneCountdown.value
    ) else L("auth.getCode"))
}

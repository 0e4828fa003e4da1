/*
 * Fills the button with a spinner while an application request runs and with localized text
 * otherwise.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L

/** 按钮内容：申请中显示进度圈，否则显示文字 */
@Composable
internal fun RowScope.QuotaApplyLabel(applying: Boolean) {
    if (applying) {
        // A small white spinner, sized to fit the button row, takes the place of the text.
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        // The text is shown whenever applying is false, including before any request is made.
        Text(L("pd.applyContinue"))
    }
}

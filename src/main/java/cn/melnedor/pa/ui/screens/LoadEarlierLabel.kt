/*
 * Renders the load-earlier label, which is a small spinner while the shared flag is true and
 * localized text otherwise.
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
import cn.melnedor.pa.ui.theme.neoBlue

// 辅助类：按 loadingEarlier 状态显示进度或“加载更早”文案
internal class LoadEarlierLabel(
    private val loadingEarlier: MutableState<Boolean>
) {
    /**
     * Declared as a RowScope extension, so it can only be called inside a Row, such as a button's
     * content slot.
     */
    @Composable
    fun RowScope.Content() {
        // Reading the state here makes the label recompose whenever the flag changes.
        if (loadingEarlier.value) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = neoBlue)
        } else {
            Text(L("pd.loadEarlier"), color = neoBlue)
        }
    }
}

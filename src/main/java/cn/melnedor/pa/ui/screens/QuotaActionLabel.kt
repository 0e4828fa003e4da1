/*
 * Provides a button label that reads the current quota application from shared state and shows the
 * localized refresh or apply text.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.QuotaApplication

class QuotaActionLabel(
    private val quotaAppState: MutableState<QuotaApplication?>,
) {
    
    // A pending application can only be refreshed; otherwise a new one is applied for.
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Reading the state here makes the label recompose when the application changes, and a
        // null application shows the apply text.
        val application: QuotaApplication? = quotaAppState.value
        Text(
            L(
                if (application?.status == "pending") "quota.refresh" else "quota.apply"
            )
        )
    } 
}

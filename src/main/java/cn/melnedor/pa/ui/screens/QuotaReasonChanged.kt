/*
 * Stores each new text value in the shared quota reason state, with no trimming.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

class QuotaReasonChanged(
    private val quotaReasonState: MutableState<String>,
) : Function1<String, Unit> {
    
    override fun invoke(value: String) {
        quotaReasonState.value = value
    }
}

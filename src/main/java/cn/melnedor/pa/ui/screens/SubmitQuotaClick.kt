/*
 * Turns submitQuota into a no-argument click callback. It holds the scope, states and session that
 * submitQuota takes and passes them through unchanged on every call.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.QuotaApplication
import kotlinx.coroutines.CoroutineScope

class SubmitQuotaClick(
    private val scope: CoroutineScope,
    private val quotaBusyState: MutableState<Boolean>,
    private val msgState: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val session: SessionViewModel,
    private val quotaAppState: MutableState<QuotaApplication?>,
    private val quotaReasonState: MutableState<String>,
) : Function0<Unit> {
    
    override fun invoke() {
        // The message and error states have the same type, so swapping their order here would
        // still compile but mix them up silently.
        submitQuota(
            scope,
            quotaBusyState,
            msgState,
            errorState,
            session,
            quotaAppState,
            quotaReasonState
        )
    } 
}

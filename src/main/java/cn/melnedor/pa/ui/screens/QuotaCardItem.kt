/*
 * Places a quota application card in a lazy list and connects its apply, refresh and
 * package-selection callbacks to the shared state holders and the session.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.QuotaPackage
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.QuotaCardItem(
    quotaAppStatusState: MutableState<String?>,
    scope: CoroutineScope,
    applyingQuotaState: MutableState<Boolean>,
    session: SessionViewModel,
    quotaApplyMsgState: MutableState<String?>,
    quotaPacksState: MutableState<List<QuotaPackage>>,
    selectedPackState: MutableState<String?>
) {
    QuotaApplyCard(
        status = quotaAppStatusState.value,
        onApply = {
            applyForQuota(
                scope,
                applyingQuotaState,
                quotaAppStatusState,
                session,
                quotaApplyMsgState,
                quotaPacksState,
                selectedPackState
            )
        },
        onRefresh = { refreshQuotaApplication(scope, session, quotaAppStatusState, quotaApplyMsgState, true) },
        isApplying = applyingQuotaState.value,
        message = quotaApplyMsgState.value,
        packs = quotaPacksState.value,
        selectedPack = selectedPackState.value,
        onSelectPack = remember { { code: String -> selectedPackState.value = code } },
    )
}

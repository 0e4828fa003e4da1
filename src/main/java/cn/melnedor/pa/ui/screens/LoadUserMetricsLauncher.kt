/*
 * Wraps the metrics fetch as a no-argument callback, so a click handler can start it without
 * managing a coroutine itself.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.AdminUserInfo
import cn.melnedor.pa.network.UserMetricsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoadUserMetricsLauncher(
    private val scope: CoroutineScope,
    private val info: AdminUserInfo,
    private val metricsInfo: MutableState<UserMetricsResponse?>,
    private val metricsErr: MutableState<String?>,
) : () -> Unit {
    override operator fun invoke() {
        // Each invocation launches a separate coroutine in the given scope, so repeated taps may
        // run overlapping fetches.
        scope.launch { loadUserMetrics(info, metricsInfo, metricsErr) }
    }
}

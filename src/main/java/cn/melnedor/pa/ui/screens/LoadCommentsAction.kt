/*
 * Marks which report's comments are being shown, then fetches that report's comments for pid in
 * the given scope and stores the result.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvalComment
import cn.melnedor.pa.network.EvaluationReport

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoadCommentsAction(private val report: EvaluationReport, private val scope: CoroutineScope, private val commentsFor: MutableState<EvaluationReport?>, private val pid: String, private val evalComments: MutableState<List<EvalComment>>) : () -> Unit {
    override fun invoke() {
            // This is set before the launch, so the target report is recorded at once. The comment
            // list is not cleared, so it still holds earlier comments until the fetch completes.
            commentsFor.value = report
            // A failed fetch stores an empty list instead of propagating, so the previous comments
            // are replaced either way.
            scope.launch { evalComments.value = runCatching { ApiClient.evalComments(pid, report.id) }.getOrDefault(emptyList()) }
        }
}

/*
 * Opens an evaluation report, using the report's own URL when present and otherwise one built by
 * ApiClient.reportUrl from the report id.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context

import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvaluationReport

internal class OpenReportAction(private val report: EvaluationReport, private val context: Context) : () -> Unit {
    override fun invoke() {
            val url = report.reportUrl ?: ApiClient.reportUrl(report.id)
            openUrl(context, url)
        }
}

package cn.melnedor.pa.network

import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 单份评估报告摘要 / Evaluation report summary. */
@Serializable
data class EvaluationReport(
    val id: String,
    val ts: String? = null,
    val scene: String? = null,
    @SerialName("scene_label") val sceneLabel: String? = null,
    @SerialName("report_url") val reportUrl: String? = null,
    @SerialName("has_html") val hasHtml: Boolean? = null,
    val structured: EvalStructured? = null,
    val feedback: EvalFeedback? = null,
    @SerialName("public") val isPublic: Boolean? = null,
) {
    /** 展示标题：有时间戳用其前 10 个字符，没有用通用报告标题 */
    val displayTitle: String
        get() = if (!ts.isNullOrEmpty()) Lf("report.titleTs", ts.take(10)) else L("report.title")
}

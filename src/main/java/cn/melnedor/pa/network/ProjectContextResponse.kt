package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 项目上下文包络:
 * project + history(HistoryRaw) + evals/eval_types + history_total。
 */
@Serializable
data class ProjectContextResponse(
    val project: Project,
    val history: List<HistoryRaw>? = null,
    val evals: List<EvaluationReport>? = null,
    @SerialName("eval_types")
    val evalTypes: List<EvalType>? = null,
    @SerialName("history_total")
    val historyTotal: Int? = null,
)
